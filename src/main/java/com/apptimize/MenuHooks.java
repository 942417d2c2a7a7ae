/*
 * Adds two bindings to the Resolver, title and subtitle of Toolbar. Each takes a String source
 * through StringCharSequenceAdapter into the Toolbar's CharSequence property of that name.
 */
package com.apptimize;

import android.widget.Toolbar;

/** Bindings of toolbars, which hold the menu: title and subtitle. */
final class MenuHooks {
    private MenuHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("title", Source.of(String.class), new StringCharSequenceAdapter(),
                AccessorFactory.forProperty(Toolbar.class, CharSequence.class, "title")));
        registry.addBinding(Binding.create("subtitle", Source.of(String.class), new StringCharSequenceAdapter(),
                AccessorFactory.forProperty(Toolbar.class, CharSequence.class, "subtitle")));
    }
}
