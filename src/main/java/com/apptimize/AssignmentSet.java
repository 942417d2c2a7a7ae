package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** An immutable set of feature-flag values that override evaluation (flag key -> value). */
final class AssignmentSet {
    private final Map<String, Boolean> values;

    AssignmentSet() {
        this(Collections.<String, Boolean>emptyMap());
    }

    AssignmentSet(Map<String, Boolean> values) {
        this.values = Collections.unmodifiableMap(new HashMap<String, Boolean>(values));
    }

    Map<String, Boolean> asMap() {
        return values;
    }
}
