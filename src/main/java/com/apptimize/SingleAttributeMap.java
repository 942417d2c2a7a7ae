package com.apptimize;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/** A one-entry attribute map (key -> value, the value may be null), for ExperimentManager.setAttribute. */
class SingleAttributeMap extends AbstractMap<String, Object> {
    final ExperimentManager owner;
    private final Set<Entry<String, Object>> entries;

    SingleAttributeMap(ExperimentManager owner, String key, Object value) {
        this.owner = owner;
        this.entries = Collections.<Entry<String, Object>>singleton(new SimpleImmutableEntry<String, Object>(key, value));
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return entries;
    }
}
