/*
 * Registers two View bindings with the resolver: "visibility", an Integer value set through
 * setVisibility(int), and "enabled", a Boolean reached as the boolean property "enabled".
 */
package com.apptimize;

import android.view.View;

/** Bindings of every view: visibility and enabled state. */
final class ViewHooks {
    private ViewHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("visibility", new ValueSource(Integer.class), View.class)
                .bindMethodByName(registry, "setVisibility", int.class));
        registry.addBinding(Binding.create("enabled", BindingKind.METHOD, TypeMatcher.of(Boolean.class),
                AccessorFactory.forProperty(View.class, boolean.class, "enabled")));
    }
}
