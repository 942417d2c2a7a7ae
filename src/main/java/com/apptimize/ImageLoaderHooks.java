/*
 * Registers one binding named "image" that reads and writes an ImageView's drawable through its
 * getDrawable and setImageDrawable methods.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Bindings of loaded images: an image view's drawable. */
final class ImageLoaderHooks {
    private ImageLoaderHooks() {
    }

    static void register(Resolver registry, ImageLoader imageLoader) {
        // String values become drawables through DrawableHooks' converter, built from the image
        // loader's resources and the loader itself.
        registry.addBinding(Binding.create("image", Source.of(String.class), DrawableHooks.converter(imageLoader.getResources(), imageLoader),
                AccessorFactory.forMethods(ImageView.class, Drawable.class, "getDrawable", "setImageDrawable")));
    }
}
