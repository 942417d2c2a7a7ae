/*
 * Holds a keyed setting with a nullable Integer value, reading it from and writing it to a
 * JSONObject whose field names come from the keys2 table. fromJson builds an instance from a
 * parsed object, writeTo extends the parent's output with either the value field or a JSON null
 * marker, and getKind reports the kind name. The keys2 table is filled once by the static
 * initializer, before any of these methods can run.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerSetting extends KeyedSetting {
    /**
     * Null means the JSON carried no integer, and getValue hands it back unchanged.
     */
    private final Integer value;

    public IntegerSetting(String key, Integer value, boolean isActive, RuleContext ruleContext,
            EventSink eventSink) {
        super(key, isActive, ruleContext, eventSink);
        this.value = value;
    }

    static IntegerSetting fromJson(JSONObject o, RuleContext ruleContext,
        EventSink eventSink) throws JSONException {
        // org.json's isNull is true for both a missing key and an explicit JSON null, so either
        // case gives a null value; otherwise getInt throws JSONException if its key is absent or
        // not numeric.
        Integer value = (o.isNull(IntegerSetting.keys2[5])) ? null : o.getInt(IntegerSetting.keys2[6]);
        // getString throws when its key is absent, while optBoolean falls back to false.
        return new IntegerSetting(o.getString(IntegerSetting.keys2[3]), value, o.optBoolean(IntegerSetting.keys2[4]), ruleContext,
                eventSink);
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    protected void writeTo(JSONObject o) throws JSONException {
        super.writeTo(o);
        if (value != null) {
            o.put(IntegerSetting.keys2[2], value);
            // In debug builds, writing a value also falls through to add the null marker field.
            if (!BuildFlags.debug) {
                return;
            }
        }
        // Reached when value is null, or in debug builds after the value has been written.
        o.put(IntegerSetting.keys2[1], JSONObject.NULL);
    }

    @Override
    public String getKind() {
        return IntegerSetting.keys2[0];
    }


private static final String[] keys2;


static {
    // Each pass of the outer loop XORs the characters of currentString with a key that repeats
    // every five positions, interns the result and stores it at currentStringIndex. The state
    // switch then picks the next slot: state -1 writes slot 0, each following state writes the
    // next slot, and state 5 writes slot 6 and leaves the loop.
    String[] ss = new String[7];
    int currentStringIndex = 0;
    int state = -1;
    String currentString = "";
    L: while (true) {
        int currentState = state;
        String currentString_ = currentString;
        char[] chars = currentString_.toCharArray();
        char[] dchars = chars;
        int i = 0;
        int e = dchars.length;
        while (true) {
            if (e <= i) {
                break;
            }
            char c = dchars[i];
            char xv;
            switch (i % 5) {
                case 0:  xv = 100;  break;
                case 1:  xv = 108;  break;
                case 2:  xv = 27;  break;
                case 3:  xv = 32;  break;
                default: xv = 47;  break;
            }
            c ^= xv;
            dchars[i] = c;
            i++;
        }
        String s = new String(dchars).intern();
        switch (currentState) {
            case 0:
                ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 2; state = 1;
                continue L;
            case 1:
                ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 3; state = 2;
                continue L;
            case 2:
                ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 4; state = 3;
                continue L;
            case 3:
                ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 5; state = 4;
                continue L;
            case 4:
                ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 6; state = 5;
                continue L;
            case 5:
                ss[currentStringIndex] = s;
                break L;
            default:
                ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 1; state = 0;
                continue L;
        }
    }
    keys2 = ss;
}

/** The kind of integer settings, which integer variables match. */
static final String KIND = keys2[0];
}
