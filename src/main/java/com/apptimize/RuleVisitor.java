package com.apptimize;

/** The visitor of the config tree, one visit per node type; the result tells whether the node matched. */
public interface RuleVisitor {
    boolean visit(ExperimentConfig config);

    boolean visit(RemoteConfig experiment);

    boolean visit(VariableEntry variable);

    boolean visit(TestEntry test);

    boolean visit(Variant variant);

    boolean visit(ActionRule action);

    boolean visit(FilterRule filter);
}
