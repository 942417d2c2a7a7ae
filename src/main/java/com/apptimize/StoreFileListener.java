package com.apptimize;

import android.content.SharedPreferences;

/** Edit that stores a value (the app's user id) under this class's preference key, or removes it when null. */
class StoreFileListener implements EditAction {
    static final String KEY = StoreFileListener.class.getName();
    private final String value;

    StoreFileListener(String value) {
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        if (value == null) {
            editor.remove(KEY);
        } else {
            editor.putString(KEY, value);
        }
    }
}
