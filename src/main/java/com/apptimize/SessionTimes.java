package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTimes implements Serializable {

    private final long firstTime;

    private final long secondTime;

    private final long thirdTime;

    SessionTimes(long first, long second, long third) {
        firstTime = first;
        secondTime = second;
        thirdTime = third;
    }

    JSONObject toJson() throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("", firstTime);
        obj.put("", secondTime);
        obj.put("", thirdTime);
        return obj;
    }

    long getFirstTime() {
        return firstTime;
    }

    long getSecondTime() {
        return secondTime;
    }

    long getThirdTime() {
        return thirdTime;
    }
}
