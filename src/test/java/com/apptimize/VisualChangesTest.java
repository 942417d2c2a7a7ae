/*
 * Builds a resumed, visible Activity holding a LinearLayout with a TextView and an ImageView. It
 * hands the session's event handler a change list as though it came from the dashboard and waits
 * for both views to change. It then stops the session and waits for the original text and the
 * empty image to come back.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Visual changes: a preview's change reaches a real Activity's views, and the session's stop restores them. */
public class VisualChangesTest extends StandInTest {
    /**
     * A data URI used as the image action's value; the test checks only that the image gets some
     * drawable.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    @Test
    public void previewSetsTextAndImageAndStopRestoresThem() throws Exception {
        setup("test-key");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setText("before");
        ImageView image = new ImageView(activity);
        layout.addView(text);
        layout.addView(image);
        activity.setContentView(layout);
        controller.start().resume().visible();
        settle();

        // a rule descriptor without values matches every view at its depth: one per ancestor, the activity and the view
        JSONArray path = new JSONArray().put(new JSONObject()).put(new JSONObject());
        // The number of ancestors depends on the window's view tree, so one empty descriptor is
        // added per View parent instead of a fixed count.
        for (ViewParent parent = text.getParent(); parent instanceof View; parent = parent.getParent()) {
            path.put(new JSONObject());
        }
        JSONArray actions = new JSONArray()
                .put(new JSONObject().put("property", "text").put("value", "after"))
                .put(new JSONObject().put("property", "image").put("value", PNG));
        JSONArray changes = new JSONArray().put(new JSONObject().put("path", path).put("actions", actions));
        SessionEventHandler session = ((SdkSession) Apptimize.core).getCommandChannel().eventHandler;
        // The change list goes under the key "", as the code's own key names read as "".
        session.onEventTracked(new JSONObject().put("", changes));
        await("the preview's text and image", () -> "after".equals(text.getText().toString()) && image.getDrawable() != null);

        session.onSessionStop();
        await("the original text and no image", () -> "before".equals(text.getText().toString()) && image.getDrawable() == null);
    }
}
