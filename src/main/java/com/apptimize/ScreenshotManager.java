package com.apptimize;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The screenshots of a session: a window's bitmap and view tree, encoded off the UI thread and sent in order. */
class ScreenshotManager {
    int shotCount;
    JSONObject screenshotConfig = new JSONObject();
    final SessionRecorder recorder;
    private final ContextConfig platform;

    ScreenshotManager(SessionRecorder recorder, ContextConfig platform) {
        this.recorder = recorder;
        this.platform = platform;
    }

    void capture(Bitmap bitmap, JSONArray views) {
        platform.execute(ExecutorLane.defaultLane, new ScreenshotTask(this, bitmap, views));
    }

    /** The screenshot message; fails while the window has no bitmap yet (not laid out). */
    JSONObject buildScreenshotJson(Bitmap bitmap, JSONObject config, int shot, JSONArray views) throws ScreenshotException {
        if (bitmap == null) {
            throw new ScreenshotException(String.valueOf(shot), null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, config.optInt("quality", 80), out)) {
            throw new ScreenshotException(String.valueOf(shot), null);
        }
        try {
            return new JSONObject().put("shot", shot).put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
                    .put("views", views);
        } catch (JSONException e) {
            throw new ScreenshotException(String.valueOf(shot), e);
        }
    }

    void submitScreenshot(JSONObject screenshot) {
        recorder.send(screenshot);
    }
}
