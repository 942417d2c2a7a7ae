/*
 * Maps the RuleVisitor callbacks onto two overridable hooks. visit on a RemoteConfig calls
 * visitExperiment and visit on a Variant calls visitVariant. The other node kinds return true
 * without doing anything.
 */
package com.apptimize;

/** A visitor that acts on experiments and variants; it accepts every node unless a subclass decides otherwise. */
public abstract class ConfigVisitor implements RuleVisitor {
    /**
     * Both hooks return true by default; a subclass overrides one to act on that kind of node.
     */
    public boolean visitExperiment(RemoteConfig experiment) {
        return true;
    }

    public boolean visitVariant(Variant variant) {
        return true;
    }

    @Override
    public boolean visit(RemoteConfig experiment) {
        return visitExperiment(experiment);
    }

    @Override
    public boolean visit(Variant variant) {
        return visitVariant(variant);
    }

    @Override
    public boolean visit(ExperimentConfig config) {
        return true;
    }

    @Override
    public boolean visit(VariableEntry variable) {
        return true;
    }

    @Override
    public boolean visit(TestEntry test) {
        return true;
    }

    @Override
    public boolean visit(ActionRule action) {
        return true;
    }

    @Override
    public boolean visit(FilterRule filter) {
        return true;
    }
}
