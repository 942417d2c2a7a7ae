/*
 * Serializes a batch event that carries a set of ids and a list of SessionTimes samples, both
 * taken from an IdSetBuilder. writeFields first calls appendFields to write the ids as a JSON
 * array. It then collects the usable samples into a second array and writes that array under
 * arrayKey only when it is non-empty. Both collections are copied at construction, and the id set
 * is made unmodifiable.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BatchEvent extends BaseEvent {
    private static final String arrayKey;

    static {
        arrayKey = decode("");
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static IdSetBuilder<?> create() {
        return new IdSetBuilderImpl(EventType.BATCH);
    }

    protected BatchEvent(IdSetBuilder<?> builder) {
        super(builder);
        // Copying into a HashSet drops duplicate ids and detaches the event from later changes to
        // the builder's collections.
        ids = Collections.unmodifiableSet(new HashSet<>(IdSetBuilder.idsOf(builder)));
        samples = new ArrayList<>(IdSetBuilder.itemsOf(builder));
    }

    private final Set<Long> ids;
    private final List<SessionTimes> samples;

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        appendFields(object);

        JSONArray currentArray = new JSONArray();

        boolean loopEnd = false;
        for (SessionTimes sample : samples) {
            if (!loopEnd) {
                // Samples whose variant index or session version is -1 are left out; for samples
                // (2,5), (-1,5) and (3,-1), only the first is written.
                if (sample.getVariantIndex() != -1L && sample.getSessionVersion() != -1L) {
                    currentArray.put(sample.toJson());
                }

                // After a sample, a nonzero BaseEvent.controlFlag makes the next iteration write
                // what was collected so far and return, so the remaining samples are skipped.
                loopEnd = BaseEvent.controlFlag != 0;
            }
            else {
                if (currentArray.length() > 0) {
                    object.put(arrayKey, currentArray);
                }
                return;
            }
        }

        if (currentArray.length() > 0) {
            object.put(arrayKey, currentArray);
        }
    }

    @Override
    protected void appendFields(JSONObject object) throws JSONException {
        object.put("", new JSONArray(ids));
    }
}
