package com.apptimize;

import android.content.SharedPreferences;

/** An edit that PreferenceStore applies to its SharedPreferences before committing. */
public interface EditAction {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
