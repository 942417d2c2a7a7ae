package com.apptimize;

import android.content.res.Resources;

// What value converters need: the app's resources and the loaded images.
public class ConversionContext {
    final Resources resources;
    final ImageAdapter images;

    public ConversionContext(Resources resources, ImageAdapter images) {
        this.resources = resources;
        this.images = images;
    }
}
