package com.apptimize;

import java.util.HashMap;

/** Sends the events that view rules produce, as events of the app. */
class Events {
    private final ViewManager owner;

    Events(ViewManager owner) {
        this.owner = owner;
    }

    void fire(String event) {
        if (event != null && event.length() > 0) {
            owner.experimentManager.trackEvent(event, EventType.CUSTOM_EVENT, new HashMap<String, Object>());
        }
    }
}
