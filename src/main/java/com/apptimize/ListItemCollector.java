package com.apptimize;

import java.util.List;

/** Collects the view changes of every variant of a config into a list. */
class ListItemCollector extends ConfigVisitor {
    private final List<Change> changes;

    ListItemCollector(ExperimentConfig config, List<Change> changes) {
        this.changes = changes;
    }

    @Override
    public boolean visitVariant(Variant variant) {
        changes.addAll(variant.getChanges());
        return true;
    }
}
