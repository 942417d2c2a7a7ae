/*
 * Records a view's horizontal and vertical scroll offsets once, at construction, and keeps the
 * tracker only as a field.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPositionJson extends JSONObject {
    final View view;
    final ViewTracker tracker;

    ScrollPositionJson(ViewTracker tracker, View view) throws JSONException {
        super();
        this.tracker = tracker;
        this.view = view;
        put("", view.getScrollX());
        put("", view.getScrollY());
    }
}
