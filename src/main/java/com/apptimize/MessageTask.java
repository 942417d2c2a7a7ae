package com.apptimize;

import org.json.JSONObject;

// Applies one dashboard message to the view engine's session.
class MessageTask extends ApptimizeTask {
    private final ManagerCallbacks owner;
    private final JSONObject message;

    MessageTask(ManagerCallbacks owner, JSONObject message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.viewManager.applyJson(message);
    }
}
