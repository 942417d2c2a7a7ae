/*
 * Routes session events from a command channel to a ViewManager. Start, pause and stop go straight
 * to its session recorder. Tracked events and messages are queued on its task queue, refresh and
 * reset schedule a later sync, and sync data is passed to the image loader.
 */
package com.apptimize;

import org.json.JSONObject;

class ManagerCallbacks implements SessionEventHandler {
    final ViewManager viewManager;

    private ManagerCallbacks(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onSessionStart(JSONObject data) {
        viewManager.sessionRecorder.start(data);
    }

    @Override
    public void onSessionPause(JSONObject data) {
        viewManager.sessionRecorder.pause();
    }

    @Override
    public void onSessionStop() {
        viewManager.sessionRecorder.stop();
    }

    @Override
    public void onEventTracked(final JSONObject event) {
        viewManager.handler.runWithActivity(new WysiwygCallback(this, event));
    }

    @Override
    public void onRefresh(JSONObject json) {
        viewManager.syncLater();
    }

    @Override
    public void onMessage(JSONObject json) {
        viewManager.handler.scheduleTask(new MessageTask(this, json));
    }

    @Override
    public void onSync(JSONObject json) {
        viewManager.imageLoader.onDataReceived(json);
    }

    /**
     * The sync is scheduled first, and then the recorder is reset.
     */
    @Override
    public void onReset() {
        viewManager.syncLater();
        viewManager.sessionRecorder.reset();
    }

    /**
     * The second argument is ignored. This constructor gives ViewManager a package-visible way to
     * create the object, since the one-argument constructor is private.
     */
    ManagerCallbacks(ViewManager viewManager, RefreshTask unused) {
        this(viewManager);
    }
}
