/*
 * Holds an immutable test id, session version and variant index. Each value has a package-private
 * getter, and toJson writes all three into a new JSONObject.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTimes implements Serializable {

    private final long testId;

    private final long sessionVersion;

    private final long variantIndex;

    SessionTimes(long testId, long sessionVersion, long variantIndex) {
        this.testId = testId;
        this.sessionVersion = sessionVersion;
        this.variantIndex = variantIndex;
    }

    /**
     * Any JSONException thrown by put goes to the caller, and no partly filled object is returned.
     */
    JSONObject toJson() throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("", testId);
        obj.put("", sessionVersion);
        obj.put("", variantIndex);
        return obj;
    }

    long getTestId() {
        return testId;
    }

    long getSessionVersion() {
        return sessionVersion;
    }

    long getVariantIndex() {
        return variantIndex;
    }
}
