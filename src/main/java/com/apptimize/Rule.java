package com.apptimize;

import java.util.List;

/** A node of the config tree: it hands itself to a visitor (matches) and lists its child nodes. */
public interface Rule {
    boolean matches(RuleVisitor visitor);

    List<Rule> getChildren();
}
