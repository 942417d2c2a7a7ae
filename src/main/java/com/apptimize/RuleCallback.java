package com.apptimize;

/** A step of CompositeHandler's walk: applies itself to every node it visits and lets the walk go on. */
abstract class RuleCallback extends AbstractEventVisitor {
    public abstract void apply(Rule rule);

    @Override
    public boolean visit(Rule rule) {
        apply(rule);
        return true;
    }
}
