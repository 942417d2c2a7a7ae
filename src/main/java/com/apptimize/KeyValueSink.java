/*
 * Stores a set of strings under a key, or removes the key.
 */
package com.apptimize;

import java.util.Set;

interface KeyValueSink {
    void putValues (String key, Set<String> values);
    void removeKey (String key);
}
