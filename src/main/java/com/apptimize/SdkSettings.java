/*
 * Holds the SDK's settings as immutable values: four optional durations, four string lists, a
 * string map and an optional trigger list. fromJson reads them from a JSON object, and toJson
 * writes the non-null ones back. The constructor copies every collection into an unmodifiable one
 * and derives a digest from four of the lists. equals and hashCode compare every field but that
 * digest, which is what isDefault relies on. resolveEventTypes turns the trigger names into the
 * set of event types to record, and every JSON key and text comes from the strings table built in
 * a static block.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkSettings implements Serializable {

    /**
     * Each default list holds one entry and is already unmodifiable; the constructor still copies
     * it, so EMPTY and DEFAULTS never share a list instance.
     */
    static final List<String> defaultTypes = Collections.unmodifiableList(Collections.singletonList(fromXorChars(toXorChars(""))));

    static final List<String> defaultEvents = Collections.unmodifiableList(Collections.singletonList(fromXorChars(toXorChars(""))));

    static final List<String> defaultScreens = Collections.unmodifiableList(Collections.singletonList(fromXorChars(toXorChars(""))));

    static final List<String> defaultGroups = Collections.unmodifiableList(Collections.singletonList(fromXorChars(toXorChars(""))));

    static final Map<String, String> defaultValues = Collections.unmodifiableMap(Collections.singletonMap(fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))));

    /**
     * EMPTY leaves all four durations and the trigger list null; with null triggers,
     * resolveEventTypes records every mapped event type.
     */
    public static final SdkSettings EMPTY = new SdkSettings(
            null, null, null, null,
            defaultTypes, defaultEvents, defaultScreens, defaultGroups, defaultValues, null
    );

    /**
     * DEFAULTS sets all four durations and an empty trigger list, so resolveEventTypes yields only
     * SESSION for it; SessionEventLog falls back to this 600000 ms (10 minutes) session timeout
     * when the active settings have none.
     */
    public static final SdkSettings DEFAULTS = new SdkSettings(
            600000L, 86400000L, 120000L, 7200000L,
            defaultTypes, defaultEvents, defaultScreens, defaultGroups, defaultValues, new ArrayList<String>()
    );

    /**
     * A null duration means the source JSON had the key missing, non-numeric or 0.
     */
    final Long sessionTimeout;
    final Long uploadInterval;
    final Long retryDelay;
    final Long cacheDuration;
    final List<String> pages;
    final List<String> screens;
    final List<String> tags;
    final List<String> features;
    final Map<String, String> customAttributes;
    /**
     * Null means no trigger filter, so every mapped type is recorded; an empty list means only
     * SESSION events.
     */
    final List<String> triggers;

    /**
     * Digest of pages, screens, tags and features taken once at construction; equals and hashCode
     * leave it out.
     */
    private final String hash;

    private static final String TAG = SdkSettings.class.getSimpleName();


    /**
     * Takes ownership of nothing passed in: lists and map are copied, while the boxed durations
     * are immutable and kept as given.
     */
    SdkSettings(Long sessionTimeout, Long uploadInterval, Long retryDelay, Long cacheDuration,
                  List<String> pages, List<String> screens, List<String> tags, List<String> features,
                  Map<String, String> customAttributes, List<String> triggers) {
        this.sessionTimeout = sessionTimeout;
        this.uploadInterval = uploadInterval;
        this.retryDelay = retryDelay;
        this.cacheDuration = cacheDuration;
        this.pages = copyList(pages);
        this.screens = copyList(screens);
        this.tags = copyList(tags);
        this.features = copyList(features);
        this.customAttributes = copyMap(customAttributes);
        // The digest receives the original arguments, not the copies, and any of them may be null
        // here.
        this.hash = DataCodec.digestStringSets(pages, screens, tags, features);
        this.triggers = copyList(triggers);
    }

    // Returns an unmodifiable copy of the given list, or null if the list is null.
    private static <E> List<E> copyList(List<E> list) {

        if (list == null) {
            return null;
        }

        // Copying before wrapping means later changes to the caller's list do not show through the
        // unmodifiable view.
        List<E> copy = new ArrayList<E>(list);

        return Collections.unmodifiableList(copy);
    }

    // Returns an unmodifiable copy of the given map, or null if the map is null.
    private static <Key, Value> Map<Key, Value> copyMap(Map<Key, Value> map) {

        if (map == null) {
            return null;
        }

        Map<Key, Value> copy = new HashMap<Key, Value>(map);

        return Collections.unmodifiableMap(copy);
    }

    public static SdkSettings fromJson(JSONObject source) {

        // optLong returns 0 for a missing or non-numeric key as well as for a stored 0, so the
        // check below turns all three cases into null.
        Long sessionTimeout = source.optLong(strings[30]);
        // Treat 0 as null.
        if (sessionTimeout == 0) {
            sessionTimeout = null;
        }

        Long uploadInterval = source.optLong(strings[25]);
        // Treat 0 as null.
        if (uploadInterval == 0) {
            uploadInterval = null;
        }

        Long retryDelay = source.optLong(strings[23]);
        // Treat 0 as null.
        if (retryDelay == 0) {
            retryDelay = null;
        }

        Long cacheDuration = source.optLong(strings[27]);
        // Treat 0 as null.
        if (cacheDuration == 0) {
            cacheDuration = null;
        }

        // A missing array gives null, while an empty array gives an empty list; for triggers the
        // two lead to opposite results in resolveEventTypes.
        List<String> pages = parseStringList(source, strings[24]);

        List<String> screens = parseStringList(source, strings[28]);

        List<String> tags = parseStringList(source, strings[31]);

        List<String> features = parseStringList(source, strings[22]);

        List<String> triggers = parseStringList(source, strings[29]);

        Map<String, String> customAttributes = parseStringMap(source, strings[26]);

        return new SdkSettings(
                sessionTimeout, uploadInterval, retryDelay, cacheDuration,
                pages, screens, tags, features, customAttributes, triggers
        );

    }

    /**
     * Reads an array of non-empty strings; a single null or empty entry aborts the whole parse
     * with MissingKeyException instead of being skipped.
     */
    private static List<String> parseStringList(JSONObject source, String key) {

        try {

            // When this flag is set, the loop keeps only the first entry of the array.
            boolean stopEarly = Flags.shortCircuit;

            JSONArray array = source.optJSONArray(key);

            if (array != null) {

                List<String> entries = new ArrayList<String>();

                for (int i = 0; i < array.length(); i++) {

                    String entry = array.getString(i);
                    if ((entry == null) || ("".equals(entry))) {
                        throw new MissingKeyException(strings[32]);
                    }

                    entries.add(entry);

                    if (stopEarly) {
                        break;
                    }

                }

                return entries;

            }

            return null;

        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unchanged, so a checked JSONException
            // from getString leaves fromJson without being declared or wrapped.
            throw sneakyThrow(thrown);
        }

    }

    private static Map<String, String> parseStringMap(JSONObject source, String key) {

        // optJSONObject gives null for both a missing key and a non-object value, and either case
        // yields a null map.
        JSONObject object = source.optJSONObject(key);
        if (object != null) {
            return JsonUtil.toStringMap(object);
        }

        return null;

    }

    /**
     * Writes only the non-null fields, each under its own key from strings, so a null duration or
     * list is simply absent from the output. When shortCircuit is set, every list and the map are
     * cut to their first entry.
     */
    public JSONObject toJson() throws JSONException {

        boolean x = Flags.shortCircuit;

        JSONObject json = new JSONObject();

        if (sessionTimeout != null) {
            json.put(strings[19], sessionTimeout);
        }
        if (uploadInterval != null) {
            json.put(strings[14], uploadInterval);
        }
        if (retryDelay != null) {
            json.put(strings[21], retryDelay);
        }
        if (cacheDuration != null) {
            json.put(strings[12], cacheDuration);
        }
        if (pages != null) {
            JSONArray o = new JSONArray();
            for (String s : pages) {
                o.put(s);
                if (x) {
                    break;
                }
            }
            json.put(strings[16], o);
        }
        if (screens != null) {
            JSONArray o = new JSONArray();
            for (String s : screens) {
                o.put(s);
                if (x) {
                    break;
                }
            }
            json.put(strings[20], o);
        }
        if (tags != null) {
            JSONArray o = new JSONArray();
            for (String s : tags) {
                o.put(s);
                if (x) {
                    break;
                }
            }
            json.put(strings[18], o);
        }
        if (features != null) {
            JSONArray o = new JSONArray();
            for (String s : features) {
                o.put(s);
                if (x) {
                    break;
                }
            }
            json.put(strings[15], o);
        }
        if (customAttributes != null) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : customAttributes.entrySet()) {
                o.put(e.getKey(), e.getValue());
                if (x) {
                    break;
                }
            }
            json.put(strings[17], o);
        }
        if (triggers != null) {
            // The trigger list is copied whole by the JSONArray constructor, without the early
            // stop the other collections get.
            JSONArray o = new JSONArray(triggers);
            json.put(strings[13], o);
        }

        return json;

    }

    public Long getSessionTimeout() {
        return sessionTimeout;
    }

    public Long getUploadInterval() {
        return uploadInterval;
    }

    public Long getRetryDelay() {
        return retryDelay;
    }

    public Long getCacheDuration() {
        return cacheDuration;
    }

    public List<String> getPages() {
        return pages;
    }

    public List<String> getScreens() {
        return screens;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getFeatures() {
        return features;
    }

    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public String getHash() {
        return hash;
    }

    /**
     * True only when every compared field matches DEFAULTS; a parsed object whose JSON lacked the
     * trigger array has null triggers and so is never default, since DEFAULTS holds an empty list.
     */
    public boolean isDefault() {
        return equals(DEFAULTS);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof SdkSettings)) {
            return false;
        }

        SdkSettings config = (SdkSettings) o;

        // Durations go through sameLong so that two nulls match; the digest is skipped because it
        // is derived from four of the lists compared here.
        return sameLong(sessionTimeout, config.getSessionTimeout()) &&
                sameLong(uploadInterval, config.getUploadInterval()) &&
                sameLong(retryDelay, config.getRetryDelay()) &&
                sameLong(cacheDuration, config.getCacheDuration()) &&
                Equality.areEqual(pages, config.getPages()) &&
                Equality.areEqual(screens, config.getScreens()) &&
                Equality.areEqual(tags, config.getTags()) &&
                Equality.areEqual(features, config.getFeatures()) &&
                Equality.areEqual(customAttributes, config.getCustomAttributes()) &&
                Equality.areEqual(triggers, config.triggers);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, leaving out the digest in the same way.
        return Arrays.hashCode(new Object[]{sessionTimeout, uploadInterval, retryDelay, cacheDuration, pages, screens, tags, features, customAttributes, triggers});
    }

    // Compares boxed values by value, treating two nulls as equal.
    private static boolean sameLong(Long first, Long second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public String toString() {
        // Prints every field followed by the digest; the labels between the values come from
        // strings.
        return strings[1] + sessionTimeout +
                strings[10] + uploadInterval +
                strings[0] + retryDelay +
                strings[9] + cacheDuration +
                strings[3] + pages +
                strings[7] + screens +
                strings[5] + tags +
                strings[4] + features +
                strings[8] + customAttributes +
                strings[6] + triggers +
                strings[2] + hash + '\'' +
                '}';
    }

    /**
     * Maps a trigger name to the event types it switches on; one name can stand for several
     * related types, such as view appear and disappear.
     */
    private static final Map<String, EventType[]> typesByName = new HashMap<String, EventType[]>();

    static {
        typesByName.put(fromXorChars(toXorChars("")), new EventType[] { EventType.APP_LIFECYCLE });
        typesByName.put(fromXorChars(toXorChars("")), new EventType[] { EventType.CUSTOM_EVENT });
        typesByName.put(fromXorChars(toXorChars("")), new EventType[] { EventType.SCREEN_VIEW });
        typesByName.put(fromXorChars(toXorChars("")), new EventType[] { EventType.VIEW_APPEAR, EventType.VIEW_DISAPPEAR });
        typesByName.put(fromXorChars(toXorChars("")), new EventType[] { EventType.TAP });
        typesByName.put(fromXorChars(toXorChars("")), new EventType[] { EventType.SCROLL });
        typesByName.put(fromXorChars(toXorChars("")), new EventType[] { EventType.FRAGMENT_SHOWN, EventType.FRAGMENT_HIDDEN, EventType.FRAGMENT_CHANGED });
    }

    /**
     * Builds the event types to record: SESSION always, then either every mapped type when
     * triggers is null, or the types of each known trigger name. Example with the flag off:
     * triggers holding one name mapped to VIEW_APPEAR and VIEW_DISAPPEAR plus one unknown name
     * gives {SESSION, VIEW_APPEAR, VIEW_DISAPPEAR} and logs one warning.
     */
    public Set<EventType> resolveEventTypes() {

        boolean stopEarly = Flags.shortCircuit;

        Set<EventType> set = new HashSet<EventType>();

        // Always included.
        set.add(EventType.SESSION);

        if (triggers == null) {

            // If there are no triggers, we record everything.
            for (EventType[] value : typesByName.values()) {
                set.addAll(Arrays.asList(value));
                if (stopEarly) {
                    break;
                }
            }

            if (!stopEarly) {
                return set;
            }

        }

        for (String trigger : triggers) {

            // Try a simple map lookup.
            EventType[] array = typesByName.get(trigger);

            // With the flag off, an unknown trigger name is only logged and adds no type.
            if (array == null) {
                Logger.warning(TAG, strings[11] + trigger);
                if (stopEarly) {
                    set.addAll(Arrays.asList(array));
                }
            } else {
                set.addAll(Arrays.asList(array));
            }

            if (stopEarly) {
                break;
            }

        }

        return set;

    }

    /**
     * Flips the first char with 'Q' only when the input is exactly one char long; empty and longer
     * inputs come back unchanged.
     */
    private static char[] toXorChars(String src) {

        char[] chars = src.toCharArray();

        if (chars.length < 2) {
            if (chars.length == 0) {
                return chars;
            }
            chars[0] ^= 'Q';
            return chars;
        }

        return chars;

    }

    /**
     * XORs each char in place with a mask picked by its index mod 5 from five fixed values, so
     * index 7 gives 7 % 5 = 2 and mask 67. It then interns the result, so equal strings share one
     * instance.
     */
    private static String fromXorChars(char[] chars) {

        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 41;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged; the declared
        // return type lets callers write throw sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }

    /**
     * Holds the keys and messages read by fromJson, toJson, toString and the unknown-trigger
     * warning; the static block below fills it during class initialization, before any of those
     * methods can run.
     */
    private static final String[] strings = new String[33];

    static {
        strings[0] = fromXorChars(toXorChars(""));

        strings[1] = fromXorChars(toXorChars(""));

        strings[2] = fromXorChars(toXorChars(""));

        strings[3] = fromXorChars(toXorChars(""));

        strings[4] = fromXorChars(toXorChars(""));

        strings[5] = fromXorChars(toXorChars(""));

        strings[6] = fromXorChars(toXorChars(""));

        strings[7] = fromXorChars(toXorChars(""));

        strings[8] = fromXorChars(toXorChars(""));

        strings[9] = fromXorChars(toXorChars(""));

        strings[10] = fromXorChars(toXorChars(""));

        strings[11] = fromXorChars(toXorChars(""));

        strings[12] = fromXorChars(toXorChars(""));

        strings[13] = fromXorChars(toXorChars(""));

        strings[14] = fromXorChars(toXorChars(""));

        strings[15] = fromXorChars(toXorChars(""));

        strings[16] = fromXorChars(toXorChars(""));

        strings[17] = fromXorChars(toXorChars(""));

        strings[18] = fromXorChars(toXorChars(""));

        strings[19] = fromXorChars(toXorChars(""));

        strings[20] = fromXorChars(toXorChars(""));

        strings[21] = fromXorChars(toXorChars(""));

        strings[22] = fromXorChars(toXorChars(""));

        strings[23] = fromXorChars(toXorChars(""));

        strings[24] = fromXorChars(toXorChars(""));

        strings[25] = fromXorChars(toXorChars(""));

        strings[26] = fromXorChars(toXorChars(""));

        strings[27] = fromXorChars(toXorChars(""));

        strings[28] = fromXorChars(toXorChars(""));

        strings[29] = fromXorChars(toXorChars(""));

        strings[30] = fromXorChars(toXorChars(""));

        strings[31] = fromXorChars(toXorChars(""));

        strings[32] = fromXorChars(toXorChars(""));
    }

}
