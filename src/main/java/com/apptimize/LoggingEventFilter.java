package com.apptimize;

class LoggingEventFilter extends ConfigVisitor {
    private RuleEvaluator sessionState;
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
        if(!sessionState.isTracked() && !sessionState.isHighlighted()) {
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[0]);
        }
        return true;
    }

    @Override
    public boolean visitVariant(Variant baseEvent) {
        if(!sessionState.isTracked() && !sessionState.isHighlighted()) {
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[2] + baseEvent.getName() + STRINGS[6] + baseEvent.getId());
            if (userState.isActive()) {
                Logger.warningTagged(DataSyncManager.TAG, STRINGS[7]);
            }
        }

        if (userState.isActive()) {
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[5] + baseEvent.getId() + STRINGS[4] + baseEvent.getName());

            if (RuntimeFlags.level == 0) {
                return true;
            }
        }

        if(flagSource.peek()) {
            Logger.verboseTagged(DataSyncManager.TAG, STRINGS[3] + baseEvent.getId() + STRINGS[1] + baseEvent.getName());
        }
        return true;
    }

    // Static accessors for the private state of this filter.
    static RuleEvaluator _access$1502(LoggingEventFilter filter, RuleEvaluator sessionState) {
        filter.sessionState = sessionState;
        return sessionState;
    }

    static IdFilter _access$1602(LoggingEventFilter filter, IdFilter userState) {
        filter.userState = userState;
        return userState;
    }

    static BooleanEvaluator _access$1702(LoggingEventFilter filter, BooleanEvaluator flagSource) {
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
