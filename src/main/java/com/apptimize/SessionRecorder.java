package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.net.URI;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/** The editor's session on this device: while it is open, the screen (view tree and screenshot) goes to the editor after each change, and the images that changes need are asked of it. */
class SessionRecorder implements ImageRequester {
    private static final String TAG = SessionRecorder.class.getSimpleName();
    private final ViewManager owner;
    private final CommandChannel channel;
    private final ActivityTaskQueue handler;
    private final ScreenshotManager screenshots;
    private final UiHandler uiHandler = new UiHandler();
    private volatile boolean active;
    private volatile String sessionValue;

    SessionRecorder(ViewManager owner, CommandChannel channel, ContextConfig platform, ActivityTaskQueue handler) {
        this.owner = owner;
        this.channel = channel;
        this.handler = handler;
        this.screenshots = new ScreenshotManager(this, platform);
    }

    void start(JSONObject data) {
        active = true;
        flush();
    }

    void pause() {
        active = false;
    }

    /** Ends the session and drops its preview changes from the screen. */
    void stop() {
        active = false;
        sessionValue = null;
        reset();
        owner.viewSnapshot.apply(Collections.<Change>emptyList(), owner.viewSnapshot.getCycleId());
        owner.syncLater();
    }

    void reset() {
        screenshots.shotCount = 0;
    }

    /** Sends the current screen, on the UI thread, while the session is open. */
    void flush() {
        if (!active) {
            return;
        }
        handler.runWithActivity(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                capture(activity);
            }
        });
    }

    /** Takes the screenshot settings of the editor's message. */
    void apply(JSONObject message) {
        screenshots.screenshotConfig = message;
        flush();
    }

    void setSessionValue(String value) {
        sessionValue = value;
    }

    private void capture(Activity activity) {
        if (!active || activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = null;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
        }
        screenshots.capture(bitmap, owner.describeActivity(activity));
    }

    /** Takes the screenshot again after the delay. */
    void scheduleRetry(long delayMs) {
        uiHandler.runLater(new ApptimizeTask() {
            @Override
            public void run() {
                flush();
            }
        }, delayMs);
    }

    /** Sends a message of this session to the editor. */
    void send(JSONObject message) {
        if (channel == null) {
            return;
        }
        try {
            channel.enqueueOrSend(message.put("session", sessionValue));
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, String.valueOf(sessionValue), e);
        }
    }

    @Override
    public void request(URI uri) {
        try {
            send(new JSONObject().put("uri", uri.toString()));
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, String.valueOf(uri), e);
        }
    }
}
