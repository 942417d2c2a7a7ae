/*
 * Adds two ImageView bindings: imageAlpha with an integer value source, and adjustViewBounds, a
 * boolean property matched by type and accessed as a method.
 */
package com.apptimize;

import android.widget.ImageView;

/** Bindings of image views: image opacity and bounds adjustment. */
final class ImageViewHooks {
    private ImageViewHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("imageAlpha", new ValueSource(Integer.class), ImageView.class));
        registry.addBinding(Binding.create("adjustViewBounds", BindingKind.METHOD, TypeMatcher.of(Boolean.class),
                AccessorFactory.forProperty(ImageView.class, boolean.class, "adjustViewBounds")));
    }
}
