/*
 * Edit action that stores its one key and string value through the editor passed to apply;
 * committing that editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutStringEdit
implements EditAction {
    final String key;
    final String value;
    final PreferenceStore owner;

    PutStringEdit(PreferenceStore owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(this.key, this.value);
    }
}
