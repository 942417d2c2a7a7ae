/*
 * Holds one immutable record of a config and where it came from. withParticipatingIds and
 * withIdentity build changed copies and keep every other field. toJson and fromJson round-trip the
 * record under fixed keys, with config nested as the target's own JSON and the participating ids
 * as a JSON array. getSignature digests the config JSON together with the app version, the SDK
 * version and the device id.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The header of an applied (or stored, not yet applied) config: where it came from, for which app/SDK version and device, and the user's participating ids. */
class UpdateRecord {
    private final String appKey;
    private final String sourceId;
    private final String sourceLabel;
    private final String appVersion;
    private final String libVersion;
    private final Target target;
    private final Set<Long> participatingIds;
    private final String deviceId;
    private final boolean applied;
    /**
     * primaryId and secondaryId stay null unless they are set through withIdentity or read back by
     * fromJson.
     */
    private final String primaryId;
    private final String secondaryId;

    UpdateRecord(String appKey, String sourceId, String sourceLabel, String appVersion, String libVersion, ExperimentConfig config,
                 Set<Long> participatingIds, String deviceId, boolean applied) {
        this(appKey, sourceId, sourceLabel, appVersion, libVersion, config, participatingIds, deviceId, applied, null, null);
    }

    private UpdateRecord(String appKey, String sourceId, String sourceLabel, String appVersion, String libVersion, Target target,
                         Set<Long> participatingIds, String deviceId, boolean applied, String primaryId, String secondaryId) {
        this.appKey = appKey;
        this.sourceId = sourceId;
        this.sourceLabel = sourceLabel;
        this.appVersion = appVersion;
        this.libVersion = libVersion;
        this.target = target;
        // The ids are copied into a new unmodifiable set, so later changes to the caller's set
        // don't show through. A null argument becomes an empty set, and duplicate ids collapse
        // into one.
        this.participatingIds = Collections.unmodifiableSet(new HashSet<Long>(participatingIds != null ? participatingIds : Collections.<Long>emptySet()));
        this.deviceId = deviceId;
        this.applied = applied;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    Target getTarget() {
        return target;
    }

    String getSourceId() {
        return sourceId;
    }

    String getSourceLabel() {
        return sourceLabel;
    }

    String getDeviceId() {
        return deviceId;
    }

    Set<Long> getParticipatingIds() {
        return participatingIds;
    }

    /** The sequence number of the config, which identifies the state. */
    Long getId() {
        // The sequence is cast to long and boxed, so sequence 42 gives 42L; with no target the id
        // is null.
        return target != null ? (long) target.getSequence() : null;
    }

    /** A digest of what the config was applied from: its JSON, the app and SDK versions and the device build. */
    String getSignature() {
        String config;
        try {
            config = target.toJson().toString();
        } catch (Exception e) {
            // If the target's JSON can't be built, the sequence number as text goes into the
            // digest in its place.
            config = String.valueOf(target.getSequence());
        }
        // String.valueOf turns a null version or device id into "null", so missing values still
        // take part in the digest instead of throwing.
        return DataCodec.digestStringSets(Collections.singletonList(config), Collections.singletonList(String.valueOf(appVersion)),
                Collections.singletonList(String.valueOf(libVersion)), Collections.singletonList(String.valueOf(deviceId)));
    }

    /**
     * Returns a new record and leaves this one unchanged; the ids go through the same copy and
     * null rule as in the constructor.
     */
    UpdateRecord withParticipatingIds(Set<Long> ids) {
        return new UpdateRecord(appKey, sourceId, sourceLabel, appVersion, libVersion, target, ids, deviceId, applied, primaryId, secondaryId);
    }

    UpdateRecord withIdentity(String primary, String secondary) {
        return new UpdateRecord(appKey, sourceId, sourceLabel, appVersion, libVersion, target, participatingIds, deviceId, applied, primary, secondary);
    }

    JSONObject toJson() throws JSONException {
        JSONArray ids = new JSONArray();
        for (Long id : participatingIds) {
            ids.put(id);
        }
        // JSONObject.put with a null value removes the key, so null fields are left out here, and
        // fromJson's optString defaults read them back as null.
        return new JSONObject().put("appKey", appKey).put("sourceId", sourceId).put("sourceLabel", sourceLabel)
                .put("appVersion", appVersion).put("libVersion", libVersion).put("config", target.toJson())
                .put("participating", ids).put("device", deviceId).put("applied", applied)
                .put("primaryId", primaryId).put("secondaryId", secondaryId);
    }

    static UpdateRecord fromJson(JSONObject json, AppContext context) throws JSONException {
        // config is the only key required. A record without it fails with MissingKeyException
        // rather than the JSONException that getJSONObject would throw.
        if (!json.has("config")) {
            throw new MissingKeyException("config");
        }
        Set<Long> ids = new HashSet<Long>();
        JSONArray idArray = json.optJSONArray("participating");
        // A missing or non-array participating value gives an empty id set; a non-numeric element
        // makes getLong throw JSONException.
        for (int i = 0; idArray != null && i < idArray.length(); i++) {
            ids.add(idArray.getLong(i));
        }
        // optBoolean gives false when applied is absent.
        return new UpdateRecord(json.optString("appKey", null), json.optString("sourceId", null), json.optString("sourceLabel", null),
                json.optString("appVersion", null), json.optString("libVersion", null),
                ExperimentConfig.fromJson(json.getJSONObject("config"), context), ids, json.optString("device", null),
                json.optBoolean("applied"), json.optString("primaryId", null), json.optString("secondaryId", null));
    }
}
