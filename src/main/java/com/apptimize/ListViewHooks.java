/*
 * Builds a two-entry string table when the class loads and uses it to register one binding with a
 * Resolver. The binding is a METHOD-kind binding that matches Boolean values, backed by a boolean
 * property accessor on AbsListView from AccessorFactory.forProperty. Class loading runs the static
 * initializer before registerListViewHook can run, so STRINGS is always filled when the binding is
 * built.
 */
package com.apptimize;

import android.widget.AbsListView;

public class ListViewHooks {
    private static final String[] STRINGS;

    // Decodes the string table with a rotating XOR key.
    static {
        String[] table = new String[2];
        String[] target = table;
        int index = 0;
        String encoded = "";
        // A nextState of -1 selects the default branch on the first pass, which stores the decoded
        // string in slot 0. The next pass, with state 0, fills slot 1 and publishes the table to
        // STRINGS.
        int nextState = -1;
        decode:
        while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            // Mode 0 runs the XOR pass over the buffer, and mode 1 checks whether every character
            // has been handled. Strings of one character or fewer start in the XOR pass.
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int slot = pos;
                    while (slot < limit) {
                        char ch = work[slot];
                        int key;
                        // The key depends on pos modulo 5. A character at pos 7 takes the case 2
                        // key because 7 % 5 is 2. Applying the same key again restores the
                        // original character.
                        switch (pos % 5) {
                            case 0:
                                key = 19;
                                break;
                            case 1:
                                key = 89;
                                break;
                            case 2:
                                key = 60;
                                break;
                            case 3:
                                key = 56;
                                break;
                            default:
                                key = 96;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    mode = 1;
                    continue;
                }
                // Once pos reaches limit, the buffer holds the finished string. It is interned and
                // stored at the current index, and state decides whether another entry follows or
                // the table is published.
                if ((limit = limit) <= pos) {
                    String decoded = new String(buffer).intern();
                    int slot = limit;
                    switch (state) {
                        case 0:
                            target[index] = decoded;
                            STRINGS = table;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            nextState = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    /**
     * Entry 1 names the binding and entry 0 names the AbsListView property. Boolean.TYPE is the
     * accessor's primitive value type, while TypeMatcher matches boxed Boolean values.
     */
    public static void registerListViewHook(Resolver registry) {
        registry.addBinding(Binding.create(STRINGS[1],
                BindingKind.METHOD,
                TypeMatcher.of(Boolean.class),
                AccessorFactory.forProperty(AbsListView.class,
                        Boolean.TYPE,
                        STRINGS[0])));
    }
}
