/*
 * Chains two visitors into one, so several visitors can be nested into a single pass over the
 * tree.
 */
package com.apptimize;

/** Runs two visitors on each node, first then second; both always run, and the node matches when both match. */
public class SequenceNode implements RuleVisitor {
    /**
     * The fields are protected and not final, so a subclass can replace either visitor between
     * visits.
     */
    protected RuleVisitor first;
    protected RuleVisitor second;

    public SequenceNode(RuleVisitor first, RuleVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(ExperimentConfig config) {
        // The non-short-circuit & makes second visit the node even when first returns false; for
        // example, first false and second true still runs both and yields false.
        return first.visit(config) & second.visit(config);
    }

    @Override
    public boolean visit(RemoteConfig experiment) {
        return first.visit(experiment) & second.visit(experiment);
    }

    @Override
    public boolean visit(VariableEntry variable) {
        return first.visit(variable) & second.visit(variable);
    }

    @Override
    public boolean visit(TestEntry test) {
        return first.visit(test) & second.visit(test);
    }

    @Override
    public boolean visit(Variant variant) {
        return first.visit(variant) & second.visit(variant);
    }

    @Override
    public boolean visit(ActionRule action) {
        return first.visit(action) & second.visit(action);
    }

    @Override
    public boolean visit(FilterRule filter) {
        return first.visit(filter) & second.visit(filter);
    }
}
