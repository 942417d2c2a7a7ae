package com.apptimize;

import android.graphics.drawable.Drawable;

// A drawable as a converted value; toDrawable gives a fresh copy for the context's resources when it can.
public class DrawableValue {
    private final Drawable drawable;

    private DrawableValue(Drawable drawable) {
        this.drawable = drawable;
    }

    public static DrawableValue of(Drawable drawable) {
        return new DrawableValue(drawable);
    }

    public Drawable toDrawable(ConversionContext context) {
        if (drawable == null || context == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable(context.resources);
    }
}
