/*
 * Base for configuration changes that carry a name and an enabled flag, with the value left to
 * subclasses. getKey builds the key from the scope and name through NameFormatter, passing null
 * for the middle part. writeTo writes the name under keys[0] and writes the flag under keys[1]
 * only when it is true, so a disabled setting leaves it out. The key names are decoded once at
 * class load.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeyedSetting extends ConfigChange {
    protected final String name;
    private final boolean enabled;

    static final String keys[];

    public KeyedSetting(String name, boolean enabled, RuleContext ruleContext, EventSink sink) {
        super(ruleContext, sink);
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * @return the key associated with the setting
     */
    public String getKey() {
        return NameFormatter.buildKey(getScope(), null, name);
    }

    /**
     * @return the value associated with the setting
     */
    abstract public Object getValue();

    /**
     * @return whether this setting is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put(keys[0], name);
        if (enabled) {
            json.put(keys[1], enabled);
        }
    }

    static {
        // Runs at class load, before writeTo can use keys.
        String[] encoded = { "", "" };
        keys = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            keys[index] = decode(encoded[index]);
        }
    }

    // Strings are stored xor-masked with a five-value rolling key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 69;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
