/*
 * Resolves URIs to drawables and back through the two maps ImageLoader keeps, locking on the
 * loader for every map access. Only data: URIs can be added here, by decoding their Base64 bytes
 * into a bitmap.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;

// ImageAdapter over ImageLoader's cache; a data: URI that is not cached yet is decoded here and cached.
class CachedImageAdapter implements ImageAdapter {
    private final ImageLoader loader;

    CachedImageAdapter(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public Drawable getDrawable(URI uri) {
        synchronized (loader) {
            Drawable drawable = loader.drawablesByUri.get(uri);
            // A URI with any other scheme that is not cached yet returns null here.
            if (drawable != null || !"data".equalsIgnoreCase(uri.getScheme())) {
                return drawable;
            }
        }
        // Decoding runs outside the lock, so the bitmap work does not hold the loader while it
        // runs.
        try {
            byte[] data = ByteEncoder.decode(uri.toString());
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // BitmapFactory returns null for bytes it cannot decode, and nothing is cached then.
            if (bitmap == null) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(loader.getResources(), bitmap);
            synchronized (loader) {
                // Both directions are stored together so that getUri can map this drawable back to
                // its URI.
                loader.drawablesByUri.put(uri, drawable);
                loader.uriByDrawable.put(drawable, uri);
            }
            return drawable;
        } catch (IOException e) {
            Logger.warningWithThrowable(ImageLoader.logTag, String.valueOf(uri), e);
            return null;
        }
    }

    @Override
    public URI getUri(Drawable drawable) {
        synchronized (loader) {
            return loader.uriByDrawable.get(drawable);
        }
    }
}
