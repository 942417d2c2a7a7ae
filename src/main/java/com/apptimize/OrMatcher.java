package com.apptimize;

public class OrMatcher extends Condition {

    protected Matchable first;
    protected Matchable second;

    public OrMatcher(Matchable first, Matchable second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Visitor visitor) {
        return visitor.matches(first) || visitor.matches(second);
    }
}
