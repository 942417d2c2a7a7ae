package com.apptimize;

/** An entry of the view-rule table: the event it sends when it comes into effect on a view. */
abstract class Action {
    private final String event;

    Action(String event) {
        this.event = event;
    }

    String getEvent() {
        return event;
    }

    abstract String describe();
}
