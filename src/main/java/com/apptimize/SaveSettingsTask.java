package com.apptimize;

/** Writes the settings of a SettingsStore to storage (run by its DelayedTask). */
class SaveSettingsTask extends ApptimizeTask {
    final SettingsStore owner;

    SaveSettingsTask(SettingsStore owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.saveValues();
    }
}
