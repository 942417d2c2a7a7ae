/*
 * Carries the details of an instant update or declared winner from the SDK to the app. The
 * package-private constructor stores nine values once in final fields, and the public getters hand
 * them back unchanged. isInstantUpdate works its flag out from the kind instead of storing one.
 */
package com.apptimize;

/** What the app is told about an instant update or a declared winner that applies to the user. */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final UpdateKind kind;
    private final String winnerVariantName;
    private final String winnerTestName;
    private final String instantUpdateName;
    private final String instantUpdateTestName;
    /**
     * These are boxed types, so either id can be null, and callers that unbox them must check
     * first.
     */
    private final Long testId;
    private final Long variantId;
    private final String userId;
    private final String apiKey;

    /**
     * Arguments are stored without checks, so any null given here comes back from the matching
     * getter.
     */
    ApptimizeInstantUpdateOrWinnerInfo(UpdateKind kind, String winnerVariantName, String winnerTestName,
                                       String instantUpdateName, String instantUpdateTestName, Long testId,
                                       Long variantId, String userId, String apiKey) {
        this.kind = kind;
        this.winnerVariantName = winnerVariantName;
        this.winnerTestName = winnerTestName;
        this.instantUpdateName = instantUpdateName;
        this.instantUpdateTestName = instantUpdateTestName;
        this.testId = testId;
        this.variantId = variantId;
        this.userId = userId;
        this.apiKey = apiKey;
    }

    public UpdateKind getKind() { return kind; }

    /**
     * Identity comparison against one constant: any other kind, or a null kind, gives false.
     */
    public boolean isInstantUpdate() { return kind == UpdateKind.INSTANT_UPDATE; }

    public String getWinnerVariantName() { return winnerVariantName; }

    public String getWinnerTestName() { return winnerTestName; }

    public String getInstantUpdateName() { return instantUpdateName; }

    public String getInstantUpdateTestName() { return instantUpdateTestName; }

    public Long getTestId() { return testId; }

    public Long getVariantId() { return variantId; }

    public String getUserId() { return userId; }

    public String getApiKey() { return apiKey; }
}
