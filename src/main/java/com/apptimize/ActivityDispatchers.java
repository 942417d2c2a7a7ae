package com.apptimize;

import java.util.ArrayList;

/** The descriptors that the session log records for an activity. */
class ActivityDispatchers extends ArrayList<EventDispatcher> {
    ActivityDispatchers(ViewManager owner, EventDispatcher dispatcher) {
        add(dispatcher);
    }
}
