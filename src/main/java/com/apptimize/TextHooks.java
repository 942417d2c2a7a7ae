/*
 * Registers two TextView bindings with a Resolver. The first is text, taken from a String source,
 * adapted to CharSequence and also bound to setText(CharSequence). The second is maxLines, an
 * Integer value.
 */
package com.apptimize;

import android.widget.TextView;

/** Bindings of text views: the text and its line limit. */
final class TextHooks {
    /**
     * The class holds only static code and is never instantiated.
     */
    private TextHooks() {
    }

    static void register(Resolver registry) {
        registry.addBinding(Binding.create("text", Source.of(String.class), new StringCharSequenceAdapter(),
                AccessorFactory.forProperty(TextView.class, CharSequence.class, "text"))
                .bindMethodByName(registry, "setText", CharSequence.class));
        registry.addBinding(Binding.create("maxLines", new ValueSource(Integer.class), TextView.class));
    }
}
