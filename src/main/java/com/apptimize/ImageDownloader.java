package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ExecutorService;

// Gets an image's bitmap: from the file cache, from a data: URI, or over HTTP(S) (then cached); download() does it on the executor.
class ImageDownloader {
    private final DownloadCallback callback;
    private final ExecutorService executor;
    private final DownloadPool pool;
    private final ImageStore store;

    ImageDownloader(DownloadCallback callback, Context context, ExecutorService executor, DownloadPool pool, ImageStore store) {
        this.callback = callback;
        this.executor = executor;
        this.pool = pool;
        this.store = store;
    }

    void download(final URI uri, final int requestId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapLoaded(uri, loadBitmap(uri), requestId);
            }
        });
    }

    // The bitmap, or null when it can't be had.
    Bitmap loadBitmap(URI uri) {
        try {
            byte[] data = store.get(uri);
            if (data == null) {
                data = "data".equalsIgnoreCase(uri.getScheme()) ? ByteEncoder.decode(uri.toString()) : pool.fetch(uri);
                store.put(uri, data);
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            Logger.warningWithThrowable(ImageLoader.logTag, String.valueOf(uri), e);
        } catch (IllegalArgumentException e) {
            Logger.warningWithThrowable(ImageLoader.logTag, String.valueOf(uri), e);
        }
        return null;
    }
}
