/*
 * Adds to the given Resolver one binding that pairs the name orientation with an Integer
 * ValueSource on LinearLayout.
 */
package com.apptimize;

import android.widget.LinearLayout;

/** Bindings of linear layouts: their orientation. */
final class LayoutHooks {
    private LayoutHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("orientation", new ValueSource(Integer.class), LinearLayout.class));
    }
}
