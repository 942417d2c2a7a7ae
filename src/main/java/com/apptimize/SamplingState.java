/*
 * Picks one process-wide sampling level for a user and answers queries about it through static
 * state. initialize must run first: it resets the level to DEFAULT, loads any stored override into
 * pendingState, and then chooses the level. The choice draws on that override, the account's
 * forced and enabled flags, and buckets taken from low bits of the user's UUID. Before initialize
 * runs, the queries see UNSET, so none of them report true. The query methods only read the level.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SamplingState {

    private static final String TAG = SamplingState.class.getSimpleName();

    // Strings are stored XOR-encoded and decoded once when the class loads
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Level read by the queries. It stays DEFAULT when the user id is not a valid UUID, because
     * initialize returns before choosing.
     */
    private static SamplingLevel state = SamplingLevel.UNSET;
    /**
     * Level parsed from the stored file. It is UNSET when the file is absent, is not a number, or
     * matches no level.
     */
    private static SamplingLevel pendingState = SamplingLevel.UNSET;

    public static void initialize(Context context, String userId, AccountOptions accountOptions) {
        SamplingState.state = SamplingLevel.DEFAULT;
        loadState(context);

        UUID userIdUUID = null;
        try {
            // An unparseable id leaves the level at DEFAULT and skips the final log line.
            userIdUUID = UUID.fromString(userId);
        } catch (Exception ex) {
            return;
        }
        // When sampling is forced, the stored override wins, otherwise SAMPLED or DEFAULT follows
        // the enabled flag, with no bucketing. When it is not forced, the override still wins and
        // bucketing comes next.
        if (accountOptions.isSamplingForced()) {
            if (pendingState != SamplingLevel.UNSET) {
                state = pendingState;
            } else if (accountOptions.isSamplingEnabled()) {
                state = SamplingLevel.SAMPLED;
            } else {
                state = SamplingLevel.DEFAULT;
            }
        } else if (pendingState != SamplingLevel.UNSET) {
            state = pendingState;
        } else if (accountOptions.isSamplingEnabled()) {
            state = isInBucket(userIdUUID, SamplingLevel.SAMPLED) ? SamplingLevel.SAMPLED : SamplingLevel.NOT_SAMPLED;
            // TRACKED is tried only for users already placed in the SAMPLED bucket.
            if (state == SamplingLevel.SAMPLED && isInBucket(userIdUUID, SamplingLevel.TRACKED)) {
                state = SamplingLevel.TRACKED;
            }
        } else if (isInBucket(userIdUUID, SamplingLevel.CONTROL)) {
            state = SamplingLevel.CONTROL;
        } else if (isInBucket(userIdUUID, SamplingLevel.TRACKED)) {
            state = SamplingLevel.TRACKED;
        }
        Logger.debugScoped(TAG, STRINGS[0] + state.getValue());
    }

    public static int getStateValue() {
        return state.getValue();
    }

    public static boolean isSampled() {
        // TRACKED users count as sampled as well.
        return state == SamplingLevel.SAMPLED || state == SamplingLevel.TRACKED;
    }

    public static boolean isControl() {
        return state == SamplingLevel.CONTROL;
    }

    public static boolean isTracked() {
        return state == SamplingLevel.TRACKED;
    }

    private static boolean isInBucket(UUID userId, SamplingLevel sample) {
        if (pendingState == sample) return true;
        // Keeps the low 28 bits and scales them into [0, 1]; the user is in the bucket when that
        // value is below the level's fraction. For example, 0x08000000 gives about 0.5, so a
        // fraction of 0.6 includes the user and 0.4 does not.
        long bits = userId.getLeastSignificantBits() & 0x0FFFFFFF;
        return bits / ((double) 0x0FFFFFFF) < sample.getFraction();
    }

    private static void loadState(Context context) {
        pendingState = SamplingLevel.UNSET;
        // Starts from UNSET's value, so a missing or non-numeric file maps back to UNSET in the
        // loop below.
        long state = pendingState.getValue();

        // A null result is taken to mean nothing is stored.
        String stateValue = DeviceIds.readFile(new File(STRINGS[2], STRINGS[4]));
        if (stateValue != null) {
            try {
                state = Long.parseLong(stateValue);
            } catch(Exception ex) {
                Logger.debugScopedWithThrowable(TAG, STRINGS[1] + stateValue, ex);
            }
        }

        // Takes the first level whose value equals the parsed number; an unknown number leaves
        // UNSET.
        for (SamplingLevel sample : SamplingLevel.values()) {
            if (sample.getValue() == state) {
                pendingState = sample;
                break;
            }
        }

        // Logs whenever a file was read, even if its content matched no level.
        if (stateValue != null) {
            Logger.debugScoped(TAG, STRINGS[3] + pendingState.getValue());
        }
    }

    /**
     * XORs each char with a key chosen by position modulo 5, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
