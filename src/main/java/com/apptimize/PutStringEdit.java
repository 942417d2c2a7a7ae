package com.apptimize;

import android.content.SharedPreferences;

class PutStringEdit
implements EditAction {
    final String key;
    final String value;
    final /* synthetic */ PreferenceStore owner;

    PutStringEdit(PreferenceStore this$0, String key, String value) {
        this.owner = this$0;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences context, SharedPreferences.Editor editor) {
        editor.putString(this.key, this.value);
    }
}
