/*
 * Builds one screenshot JSON from the bitmap, the owner's config, the next shot number and the
 * view hierarchy. It submits the JSON only when it is non-null. A ScreenshotException makes the
 * recorder schedule a retry with a delay of 200.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotTask extends ApptimizeTask {
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenshotManager owner;

    ScreenshotTask(final ScreenshotManager owner, final Bitmap shotBitmap, final JSONArray viewHierarchy) {
        this.owner = owner;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            final int currentShot = owner.shotCount + 1;
            final JSONObject screenshot = owner.buildScreenshotJson(shotBitmap, owner.screenshotConfig, currentShot, viewHierarchy);
            if (screenshot != null) {
                owner.submitScreenshot(screenshot);
                // The count advances only after a submit, so if shotCount is 3 and the result is
                // null, the next run tries 4 again.
                owner.shotCount = currentShot;
            }
        } catch (ScreenshotException e) {
            owner.recorder.scheduleRetry(200L);
        }
    }

}
