package com.apptimize;

import java.util.ArrayList;

/** The descriptors that the session log records for a window root view. */
class ViewDispatchers extends ArrayList<EventDispatcher> {
    ViewDispatchers(ViewManager owner, EventDispatcher dispatcher) {
        add(dispatcher);
    }
}
