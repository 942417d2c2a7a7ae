/*
 * Builds a two-entry map describing a JSON failure for one setting: the setting's name and the
 * exception message, under keys produced at class load. The owning store, binding and exception
 * are also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Map describing a JSON error that occurred for a setting of the SettingsStore.
 */
class ErrorInfoMap extends HashMap<String, Object> {
    final SettingsStore owner;
    final SettingBinding<?> binding;
    final JSONException exception;

    ErrorInfoMap(SettingsStore owner, SettingBinding<?> binding, JSONException exception) {
        this.owner = owner;
        this.binding = binding;
        this.exception = exception;

        // The setting name goes under the second key and the message under the first; getMessage
        // may put a null value.
        this.put(keys[1], binding.setting.name());
        this.put(keys[0], exception.getMessage());
    }

    private static final String[] keys;

    static {
        // Each string is turned into a key by XORing every char with a key cycling through five
        // values by index, for example index 6 uses key 50, then interned.
        String[] encoded = new String[] {"", ""};
        keys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] a = encoded[n].toCharArray();
            for (int i = 0; i < a.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 23;
                        break;
                    default:
                        key = 63;
                        break;
                }
                a[i] = (char) (a[i] ^ key);
            }
            keys[n] = new String(a).intern();
        }
    }
}
