package com.apptimize;

public class LookupHandler extends AbstractEventVisitor {
    private final RuleVisitor rootFilter;

    public LookupHandler(RuleVisitor rootFilter) {
        this.rootFilter = rootFilter;
    }

    /**
     * Returns true when any child of the given rule matches our filter.
     */
    @Override
    public boolean visit(Rule rule) {
        for (Rule child : rule.getChildren()) {
            if (child.matches(rootFilter)) {
                return true;
            }
            if (TypedStack.depth != 0)
                break;
        }
        return false;
    }
}
