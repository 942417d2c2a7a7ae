package com.apptimize;

/** Whether an ApptimizeInstantUpdateOrWinnerInfo describes a declared winner or an instant update. */
public enum UpdateKind {
    WINNER, INSTANT_UPDATE
}
