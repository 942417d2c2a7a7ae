package com.apptimize;

import android.widget.ListView;

/** Bindings of list views: the divider height. */
final class AdapterHooks {
    private AdapterHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("dividerHeight", new ValueSource(Integer.class), ListView.class));
    }
}
