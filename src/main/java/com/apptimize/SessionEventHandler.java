package com.apptimize;

import org.json.JSONObject;

// Handler of the dashboard's session commands that CommandChannel receives (ViewManager's ManagerCallbacks).
public interface SessionEventHandler {
    void onSessionStart(JSONObject data);

    void onSessionPause(JSONObject data);

    void onSessionStop();

    void onEventTracked(JSONObject event);

    void onRefresh(JSONObject json);

    void onMessage(JSONObject json);

    void onSync(JSONObject json);

    void onReset();
}
