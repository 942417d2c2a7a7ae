package com.apptimize;

// Callback of a reload that another process asked for: notes that the reloaded images are in the cache.
class ReloadTask extends ApptimizeTask {
    private final ImageLoader loader;

    ReloadTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        synchronized (loader) {
            Logger.debugTagged(ImageLoader.logTag, String.valueOf(loader.drawablesByUri.keySet()));
        }
    }
}
