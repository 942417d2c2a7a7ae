/*
 * Gathers variant names into a set during a config visit, keeping each name once; the id filter
 * and rule evaluator must be set through the static setters before any visit.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class NameCollectingFilter extends ConfigVisitor {
    private IdFilter idFilter;

    private RuleEvaluator rules;

    private final Set<String> collectedNames = new HashSet<String>();

    public NameCollectingFilter() {
    }

    @Override
    public boolean visitVariant(Variant variant) {
        // With a pending id filter, nothing is recorded unless the filter is active; an active
        // filter records the name and, at level 0, returns before the rules check.
        if (idFilter.isPending()) {
            if (!idFilter.isActive()) {
                return true;
            }
            collectedNames.add(variant.getName());
            if (RuntimeFlags.level == 0) {
                return true;
            }
        }
        // Disabled rules record the name too; if the name is already present, the set keeps a
        // single copy.
        if (!rules.isEnabled()) {
            collectedNames.add(variant.getName());
        }
        return true;
    }

    // Static accessors for the private state of this filter.
    static IdFilter setIdFilter(NameCollectingFilter filter, IdFilter state) {
        filter.idFilter = state;
        return state;
    }

    static RuleEvaluator setRules(NameCollectingFilter filter, RuleEvaluator evaluator) {
        filter.rules = evaluator;
        return evaluator;
    }

    static Set collectedNamesOf(NameCollectingFilter filter) {
        return filter.collectedNames;
    }
}
