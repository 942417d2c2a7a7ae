package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Edit that reads the stored device key, creating and storing a new one when there is none, and hands it back. */
class ReferenceListener implements EditAction {
    private final AtomicReference<String> result;

    ReferenceListener(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String key = preferences.getString(ProcessNames.strings[36], null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            editor.putString(ProcessNames.strings[36], key);
        }
        result.set(key);
    }
}
