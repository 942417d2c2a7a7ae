/*
 * An event holding a long value taken from the builder's index and an optional SessionTimes sample
 * taken from its item. writeFields always writes the long. It adds the sample's JSON under key2
 * only when the sample is present and neither its variant index nor its session version is -1.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DurationEvent extends BaseEvent {
    public static IndexedItemBuilder<?> create() {
        return new IndexedItemBuilderImpl(EventType.DURATION);
    }

    protected DurationEvent(IndexedItemBuilder<?> builder) {
        super(builder);
        timestamp = IndexedItemBuilder.indexOf(builder);
        sample = IndexedItemBuilder.itemOf(builder);
    }

    private final long timestamp;
    private final SessionTimes sample;

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", timestamp);
        // The null check comes first, so a builder with no item gives an event whose output holds
        // only the timestamp.
        if (sample != null && sample.getVariantIndex() != -1L && sample.getSessionVersion() != -1L) {
            object.put(key2, sample.toJson());
        }
    }

    private static final String key2;

    static {
        key2 = decode("");
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String encoded) {
        // The mask is chosen by i % 5 from five fixed values; for example, index 6 uses the case 1
        // mask. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
