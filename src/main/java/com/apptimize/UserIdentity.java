package com.apptimize;

/** The ids that identify this user and install in the stored update record (see ExperimentManager.persistIdentity). */
public class UserIdentity {
    private final String primaryId;
    private final String secondaryId;

    public UserIdentity(String primaryId, String secondaryId) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }
}
