package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPositionJson extends JSONObject {
    final View view;
    final ViewTracker this$0;

    ScrollPositionJson(ViewTracker this$0, View view) throws JSONException {
        super();
        this.this$0 = this$0;
        this.view = view;
        put("", view.getScrollX());
        put("", view.getScrollY());
    }
}
