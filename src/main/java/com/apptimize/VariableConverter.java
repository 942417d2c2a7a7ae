package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The registry of the app's dynamic variables by name, which the dashboard channel lists. */
final class VariableConverter {
    private static final Map<String, List<ApptimizeVar>> registered = new HashMap<String, List<ApptimizeVar>>();

    private VariableConverter() {
    }

    /** Registers the variable and returns the registered one alike (same name, type, default and filter), or it. */
    static synchronized ApptimizeVar convert(ApptimizeVar variable) {
        List<ApptimizeVar> vars = registered.get(variable.name);
        if (vars == null) {
            vars = new ArrayList<ApptimizeVar>();
            registered.put(variable.name, vars);
        }
        for (ApptimizeVar known : vars) {
            if (eq(known.type, variable.type) && eq(known.defaultValue, variable.defaultValue) && eq(known.filter, variable.filter)) {
                return known;
            }
        }
        vars.add(variable);
        return variable;
    }

    /** A copy of the registry: name -> the variables registered under it. */
    static synchronized Map<String, List<ApptimizeVar>> registeredVariables() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, List<ApptimizeVar>> e : registered.entrySet()) {
            copy.put(e.getKey(), Collections.unmodifiableList(new ArrayList<ApptimizeVar>(e.getValue())));
        }
        return copy;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
