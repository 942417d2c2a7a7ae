package com.apptimize;

import java.util.Map;

/**
 * Provides values to configure experiments.
 */
public interface ValueProvider {
    /**
     * @param key the variable name or key.
     * @return the value for the key.
     */
    Object getValue(String key);
    /**
     * @param key the variable name or key.
     */
    boolean isTrue(String key);
    /**
     * @param key the variable name or key.
     */
    boolean containsKey(String key);
    /**
     * @return a {@link Map} containing everything in the object.
     */
    Map<String, Object> asMap();
}
