package com.apptimize;

import java.util.List;

/** A node of the config tree: it hands itself to a visitor (matches) and lists its child nodes. */
public interface Rule {
    boolean matches(Condition2 visitor);

    List<Rule> getChildren();
}
