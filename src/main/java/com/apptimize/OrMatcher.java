package com.apptimize;

public class OrMatcher extends AbstractEventVisitor {

    protected Condition2 first;
    protected Condition2 second;

    public OrMatcher(Condition2 first, Condition2 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Rule rule) {
        return rule.matches(first) || rule.matches(second);
    }
}
