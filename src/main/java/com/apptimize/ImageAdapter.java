package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

// Lookup between image URIs and the drawables loaded for them.
public interface ImageAdapter {
    Drawable getDrawable(URI uri);

    URI getUri(Drawable drawable);
}
