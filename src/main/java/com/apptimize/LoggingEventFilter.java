/*
 * Visits a remote config and its variants only to write log lines, and never ends the visit
 * because every method returns true. The rule evaluator's tracked and highlighted flags, the id
 * filter's active state and the flag source decide which messages appear. All three must be set
 * through the static setters before a visit, or the visit methods throw NullPointerException.
 */
package com.apptimize;

class LoggingEventFilter extends ConfigVisitor {
    private RuleEvaluator rules;
    private IdFilter userState;
    private BooleanEvaluator flagSource;
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    LoggingEventFilter() {}

    @Override
    public boolean visitExperiment(RemoteConfig config) {
        // Logs only when the rules are neither tracked nor highlighted.
        if(!rules.isTracked() && !rules.isHighlighted()) {
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[0]);
        }
        return true;
    }

    @Override
    public boolean visitVariant(Variant variant) {
        if(!rules.isTracked() && !rules.isHighlighted()) {
            // When the rules are neither tracked nor highlighted, this logs the variant's name and
            // id, and also logs a warning when the user state is active.
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[2] + variant.getName() + STRINGS[6] + variant.getId());
            if (userState.isActive()) {
                Logger.warningTagged(DataSyncManager.TAG, STRINGS[7]);
            }
        }

        if (userState.isActive()) {
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[5] + variant.getId() + STRINGS[4] + variant.getName());

            // At level 0 an active user state returns here and skips the flag-source log; at any
            // other level that log still runs.
            if (RuntimeFlags.level == 0) {
                return true;
            }
        }

        // Logs the id and name whenever the flag source reports true.
        if(flagSource.peek()) {
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[3] + variant.getId() + STRINGS[1] + variant.getName());
        }
        return true;
    }

    // Static accessors for the private state of this filter.
    static RuleEvaluator setRules(LoggingEventFilter filter, RuleEvaluator rules) {
        filter.rules = rules;
        return rules;
    }

    static IdFilter setUserState(LoggingEventFilter filter, IdFilter userState) {
        filter.userState = userState;
        return userState;
    }

    static BooleanEvaluator setFlagSource(LoggingEventFilter filter, BooleanEvaluator flagSource) {
        filter.flagSource = flagSource;
        return flagSource;
    }

    // XOR-decodes a string literal with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
