/*
 * Parses one enrolled test from config JSON, on top of ConfigEntry's parsing of the shared fields,
 * and serves it as a TestRecord. Its trigger and required conditions are ConfigEntry's pending and
 * ready lists under test-specific names. matches lets a RuleVisitor handle the entry as a
 * TestEntry.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A test the user is enrolled in, as the config gives it: the test, its variant, and the event sent once its conditions hold. */
public class TestEntry extends ConfigEntry implements TestRecord {
    /**
     * JSON field names of a test entry.
     */
    private static final String ID = "", NAME = "", VARIANT_NAME = "", VARIANT_ID = "", VARIANT_KEY = "", VERSION = "",
            INDEX = "", ENROLLED_AT = "", EVENT = "";

    private final Long id;
    private final String testName;
    private final String variantName;
    private final Long variantId;
    private final String variantKey;
    private final long sessionVersion;
    private final int variantIndex;
    private final Long enrolledAt;
    private final EventRecord event;

    private TestEntry(JSONObject json, AppContext ctx) throws JSONException {
        super(json, ctx);
        // The id and the test name are required: getLong and getString throw JSONException when
        // either is missing, so the whole entry fails to parse.
        id = json.getLong(ID);
        testName = json.getString(NAME);
        variantName = json.optString(VARIANT_NAME, null);
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // leaves variantId null instead of throwing; enrolledAt works the same way.
        variantId = json.isNull(VARIANT_ID) ? null : json.getLong(VARIANT_ID);
        variantKey = json.optString(VARIANT_KEY, null);
        // An absent version and an absent index default to 0 through optLong and optInt.
        sessionVersion = json.optLong(VERSION);
        variantIndex = json.optInt(INDEX);
        enrolledAt = json.isNull(ENROLLED_AT) ? null : json.getLong(ENROLLED_AT);
        JSONObject eventJson = json.optJSONObject(EVENT);
        // Without an event object the entry gets a default EventRecord named after the test, so
        // getEvent never returns null.
        event = eventJson != null ? EventRecord.fromJson(eventJson) : new EventRecord(testName, null);
    }

    public static TestEntry fromJson(JSONObject json, AppContext ctx) throws JSONException {
        return new TestEntry(json, ctx);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getTestName() {
        return testName;
    }

    @Override
    public String getVariantName() {
        return variantName;
    }

    @Override
    public Long getVariantId() {
        return variantId;
    }

    @Override
    public String getVariantKey() {
        return variantKey;
    }

    @Override
    public long getSessionVersion() {
        return sessionVersion;
    }

    @Override
    public int getVariantIndex() {
        return variantIndex;
    }

    @Override
    public Long getEnrolledAt() {
        return enrolledAt;
    }

    /** Any of these holding sends the test's event. */
    public List<Condition> getTriggerConditions() {
        return getPending();
    }

    /** All of these holding (with the config's own conditions) sends the test's event. */
    public List<Condition> getRequiredConditions() {
        return getReady();
    }

    public EventRecord getEvent() {
        return event;
    }

    @Override
    public boolean matches(RuleVisitor visitor) {
        // Double dispatch: the visitor's overload for TestEntry decides the match.
        return visitor.visit(this);
    }
}
