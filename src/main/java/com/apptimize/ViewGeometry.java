package com.apptimize;

import android.graphics.Point;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/** Where a view is on screen and how it shows. */
final class ViewGeometry {
    private ViewGeometry() {
    }

    /** The screen offset of the view's parent content, to which the view's left and top are relative. */
    static Point getLocation(View view) {
        if (!(view.getParent() instanceof View)) {
            return new Point(0, 0);
        }
        View parent = (View) view.getParent();
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        return new Point(location[0] - parent.getScrollX(), location[1] - parent.getScrollY());
    }

    static JSONObject getDetails(View view) throws JSONException {
        return new JSONObject().put("visibility", view.getVisibility()).put("alpha", (double) view.getAlpha())
                .put("shown", view.isShown());
    }
}
