/*
 * Combines two rule visitors so a rule matches when either one does; the second is tried only if
 * the first fails.
 */
package com.apptimize;

public class OrMatcher extends AbstractEventVisitor {

    protected RuleVisitor first;
    protected RuleVisitor second;

    public OrMatcher(RuleVisitor first, RuleVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Rule rule) {
        return rule.matches(first) || rule.matches(second);
    }
}
