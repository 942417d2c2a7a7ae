/*
 * Edit action that clears every entry through the supplied editor; the change takes effect once
 * that editor is committed or applied.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer
    implements EditAction {

    PreferencesClearer(PreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    final PreferenceStore preferenceStore;

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor edit) {
       edit.clear();
    }
}
