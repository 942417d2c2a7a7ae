package com.apptimize;

/** Re-evaluates ExperimentManager's state when the user tags change, and gives the tag fetch the current snapshot. */
class TagChangeListener implements UserTagManager.listener {
    final ExperimentManager owner;

    TagChangeListener(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onTagsChanged() {
        owner.notifyStateChanged(TagChangeListener.class.getSimpleName());
    }

    @Override
    public ConfigSnapshot currentSnapshot() {
        return owner.createSnapshot();
    }
}
