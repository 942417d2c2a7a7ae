package com.apptimize;

import android.widget.ProgressBar;

/** Bindings of progress bars, as progress dialogs show them: progress and maximum. */
final class DialogHooks {
    private DialogHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("progress", new ValueSource(Integer.class), ProgressBar.class));
        registry.addBinding(Binding.create("max", new ValueSource(Integer.class), ProgressBar.class));
    }
}
