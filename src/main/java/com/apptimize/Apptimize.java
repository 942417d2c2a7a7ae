package com.apptimize;

import android.content.Context;

/** The SDK's public facade: holds the running session and its gate, and the listener types the app implements. */
public class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();
    /** The process-wide SDK context (error reporter, agent, platform, clock). */
    static final AppContext environment = new DataContextFactory().fetch();
    static final InitStats initStats = new InitStats();
    /** The running session; null until setup has built it. */
    static volatile SdkSession core;
    /** The process/device gate; null until setup has built it. */
    static volatile SessionCache callGuard;

    /** Builds the SDK's parts for the app key and sets them going. */
    static void setup(Context context, String appKey, ApptimizeOptions options) {
        // built in the start issue
    }

    /** The value of a dynamic variable: the server's setting when one matches, else the variable's default. */
    static <T> T resolveVariable(ApptimizeVar<T> variable, ApptimizeOptions options) {
        SdkSession session = core;
        if (session == null) {
            return VarAccessor.getDefaultValue(variable);
        }
        return session.getVariableValue(variable);
    }

    /** Logs a message that the app's developer must see whatever the log level. */
    static void logMessage(String message) {
        Logger.warningTagged(logTag, message);
    }

    /** Called when the gate turns on at run time: from now on every SDK call is skipped and logged. */
    static void onLoggingEnabled() {
        logMessage("this device is listed by the server: SDK calls are skipped and logged from now on");
    }

    /** The time the last setup took. */
    static final class InitStats {
        volatile long lastInitDurationMs = -1;

        void recordInitDuration(long ms) {
            lastInitDurationMs = ms;
            Logger.debugTagged(logTag, "setup took " + ms + " ms");
        }
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean enrolledBeforeStart);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo info, boolean enrolledBeforeStart);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo info);

        void onUnenrolledInTest(ApptimizeTestInfo info, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /** Why the user left a test. */
    public enum UnenrollmentReason {
        /** The customer's user id changed. */
        CUSTOMER_USER_ID_CHANGED,
        /** A config update dropped the enrollment. */
        VARIANT_CHANGED
    }
}
