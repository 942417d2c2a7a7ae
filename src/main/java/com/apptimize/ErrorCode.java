package com.apptimize;

/** The kinds of internal errors and states that the SDK reports. */
public enum ErrorCode {
    GENERAL, DATA_ERROR, JSON_ERROR, LOGGED_ERROR, CACHED_CONFIG, CACHED_SESSION,
    SETTING_SERIALIZATION_FAILED, EMPTY_REQUEST_BODY, DEBUG_CERTIFICATE, METHOD_HOOK_FAILED;

    public String getName() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
