/*
 * Snapshot of one test enrollment handed to the app. The package-private constructor fills
 * thirteen final fields, and the getters return them; the enrolled-variant getters read variantId,
 * variantKey and variantName. ChangeDetector.statusKey builds its key from getTestId and
 * getEnrolledVariantId, so test 12, variant 34, enrolled before start gives "12/34/true".
 */
package com.apptimize;

import java.util.Date;

/** What the app is told about a test that the user is enrolled in. */
public class ApptimizeTestInfo {
    private final String testName;
    private final Long variantId;
    private final String variantKey;
    private final String variantName;
    private final Long testId;
    /**
     * Date objects are mutable, and the getters return these same instances with no copy, so
     * changing one changes what this object reports.
     */
    private final Date enrolledDate;
    private final Date instantUpdateOrWinnerAppliedDate;
    private final boolean participated;
    private final long sessionVersion;
    private final int variantIndex;
    /**
     * Boxed, unlike the other counters, so it may be null; unboxing it without a check throws
     * NullPointerException.
     */
    private final Integer exposureCount;
    private final String userId;
    private final String apiKey;

    ApptimizeTestInfo(String testName, Long variantId, String variantKey, String variantName, Long testId,
                      Date enrolledDate, Date instantUpdateOrWinnerAppliedDate, boolean participated,
                      long sessionVersion, int variantIndex, Integer exposureCount, String userId, String apiKey) {
        this.testName = testName;
        this.variantId = variantId;
        this.variantKey = variantKey;
        this.variantName = variantName;
        this.testId = testId;
        this.enrolledDate = enrolledDate;
        this.instantUpdateOrWinnerAppliedDate = instantUpdateOrWinnerAppliedDate;
        this.participated = participated;
        this.sessionVersion = sessionVersion;
        this.variantIndex = variantIndex;
        this.exposureCount = exposureCount;
        this.userId = userId;
        this.apiKey = apiKey;
    }

    public String getTestName() { return testName; }

    public Long getEnrolledVariantId() { return variantId; }

    public String getEnrolledVariantKey() { return variantKey; }

    public String getEnrolledVariantName() { return variantName; }

    /**
     * A null id turns into the text "null" inside a statusKey.
     */
    public Long getTestId() { return testId; }

    public Date getTestEnrolledDate() { return enrolledDate; }

    public Date getInstantUpdateOrWinnerAppliedDate() { return instantUpdateOrWinnerAppliedDate; }

    public boolean userHasParticipated() { return participated; }

    public long getSessionVersion() { return sessionVersion; }

    public int getVariantIndex() { return variantIndex; }

    public Integer getExposureCount() { return exposureCount; }

    public String getUserId() { return userId; }

    public String getApiKey() { return apiKey; }
}
