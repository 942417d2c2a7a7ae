package com.apptimize;

import org.json.JSONObject;

public interface JsonSink {
    public void start();

    public void stop();

    public void write(JSONObject json);
}
