package com.apptimize;

import java.util.List;

// Runs the callbacks waiting on one image request, once all its images are in.
class CompletionTask extends ApptimizeTask {
    private final ImageLoader loader;
    private final int requestId;

    CompletionTask(ImageLoader loader, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        List<ApptimizeTask> callbacks = loader.callbacksById.remove(requestId);
        if (callbacks != null) {
            for (ApptimizeTask callback : callbacks) {
                callback.run();
            }
        }
    }
}
