package com.apptimize;

import java.util.List;

/** Collects the actions of every experiment of a config into a list. */
class ItemRecordCollector extends ConfigVisitor {
    private final List<ActionRule> actions;

    ItemRecordCollector(ExperimentConfig config, List<ActionRule> actions) {
        this.actions = actions;
    }

    @Override
    public boolean visit(ActionRule action) {
        actions.add(action);
        return true;
    }
}
