package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

// Hands a downloaded bitmap (null when the download failed) back to the ImageLoader that asked for it.
class DownloadCallback {
    private final ImageLoader loader;

    DownloadCallback(ImageLoader loader) {
        this.loader = loader;
    }

    void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId) {
        loader.onBitmapLoaded(uri, bitmap, requestId);
    }
}
