package com.apptimize;

/** Builds the descriptors of activities, window roots, fragments and views from their class, parent activity and position. */
final class EventDispatchers {
    private EventDispatchers() {
    }

    static EventDispatcher create(String key, Class<?> cls, Class<?> parent) {
        return createForPosition(key, cls, parent, null);
    }

    static EventDispatcher createForPosition(String key, Class<?> cls, Class<?> parent, Integer position) {
        return new EventDispatcher(new ActivityInfoMap(key, cls, parent, position));
    }

    /** The descriptor of a view: its class and its index among its parent's children. */
    static Descriptor create(Class<?> cls, String key, Integer index) {
        return new Descriptor(new ActivityInfoMap(key, cls, null, index));
    }
}
