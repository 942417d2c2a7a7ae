/*
 * Registers a single background binding whose converter maps strings to drawables and back.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.net.URI;
import java.net.URISyntaxException;

/** Bindings of drawables, given by image URI (loaded by the ImageLoader) or drawable resource name: a view's background. */
final class DrawableHooks {
    private DrawableHooks() {
    }

    static void register(Resolver registry, Resources resources, ImageLoader imageLoader) {
        registry.addBinding(Binding.create("background", Source.of(String.class), converter(resources, imageLoader),
                AccessorFactory.forProperty(View.class, Drawable.class, "background")));
    }

    static Converter<String, Drawable> converter(final Resources resources, final ImageLoader imageLoader) {
        // One adapter is created per converter and shared by both directions, so a drawable it
        // loaded can be mapped back to its URI.
        final ImageAdapter images = imageLoader.createAdapter();
        return new Converter<String, Drawable>() {
            @Override
            public String toJson(Drawable drawable) {
                URI uri = drawable == null ? null : images.getUri(drawable);
                // A null drawable gives "", while a drawable the adapter has no URI for gives
                // null.
                return drawable == null ? "" : uri == null ? null : uri.toString();
            }

            @Override
            public Drawable fromJson(String value) {
                // Null or empty input clears the drawable instead of being looked up.
                if (value == null || value.isEmpty()) {
                    return null;
                }
                try {
                    // A well-formed URI that the adapter returns no drawable for falls through to
                    // the resource name lookup below.
                    Drawable drawable = images.getDrawable(new URI(value));
                    if (drawable != null) {
                        return drawable;
                    }
                } catch (URISyntaxException e) {
                    // not an image URI: a resource name
                }
                // With null type and package, the value must be a fully qualified resource name;
                // getIdentifier returns 0 otherwise or when there is no such resource.
                int id = resources.getIdentifier(value, null, null);
                if (id == 0) {
                    // An unknown name fails the binding rather than silently clearing it.
                    throw new BindingException(value, null);
                }
                return resources.getDrawable(id, null);
            }

            @Override
            public Class<String> getInputType() {
                return String.class;
            }

            @Override
            public Class<Drawable> getOutputType() {
                return Drawable.class;
            }
        };
    }
}
