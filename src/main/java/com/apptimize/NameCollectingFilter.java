package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class NameCollectingFilter extends ConfigVisitor {
    private IdFilter collectName;

    private RuleEvaluator settings;

    private final Set<String> collectedNames = new HashSet<String>();

    public NameCollectingFilter() {
    }

    @Override
    public boolean visitVariant(Variant baseEvent) {
        if (collectName.isPending()) {
            if (!collectName.isActive()) {
                return true;
            }
            collectedNames.add(baseEvent.getName());
            if (RuntimeFlags.level == 0) {
                return true;
            }
        }
        if (!settings.isEnabled()) {
            collectedNames.add(baseEvent.getName());
        }
        return true;
    }

    // Static accessors for the private state of this filter.
    static IdFilter _access$602(NameCollectingFilter filter, IdFilter state) {
        filter.collectName = state;
        return state;
    }

    static RuleEvaluator _access$702(NameCollectingFilter filter, RuleEvaluator evaluator) {
        filter.settings = evaluator;
        return evaluator;
    }

    static Set _access$800(NameCollectingFilter filter) {
        return filter.collectedNames;
    }
}
