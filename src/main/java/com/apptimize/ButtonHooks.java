package com.apptimize;

import android.widget.CompoundButton;

/** Bindings of check boxes, switches and radio buttons: the checked state. */
final class ButtonHooks {
    private ButtonHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("checked", BindingKind.METHOD, TypeMatcher.of(Boolean.class),
                AccessorFactory.forProperty(CompoundButton.class, boolean.class, "checked"))
                .bindMethodByName(registry, "setChecked", boolean.class));
    }
}
