package com.apptimize;

import java.util.ArrayList;

/** The descriptors that the session log records for a fragment. */
class ObjectDispatchers extends ArrayList<EventDispatcher> {
    ObjectDispatchers(ViewManager owner, EventDispatcher dispatcher) {
        add(dispatcher);
    }
}
