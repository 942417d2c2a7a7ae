/*
 * Runs the inherited composite visit of a remote config only when a value is found for this
 * handler's key and tag. While that inherited visit runs, the found value sits in cachedResult,
 * where code in the package can read it through cachedResultOf.
 */
package com.apptimize;

class SessionHandler extends CompositeHandler {
    /**
     * Non-null only during visit(RemoteConfig); afterwards it goes back to whatever value it held
     * before that visit started.
     */
    private Integer cachedResult = null;

    private final String key;
    private final String tag;
    private static final String message = decode("");

    public SessionHandler(String key, String tag, RuleVisitor condition) {
        super(condition);
        this.key = key;
        this.tag = tag;
    }

    @Override
    public boolean visit(RemoteConfig config) {
        boolean result;
        // Saving the earlier value lets a nested visit on the same handler give the outer visit
        // its own value back instead of clearing it.
        Integer temp = cachedResult;
        try {
            cachedResult = config.lookup(key, tag);
            // A missing value stops this branch: it is logged, the inherited visit is skipped and
            // false is returned.
            if (cachedResult == null) {
                Logger.debugTagged(DataSyncManager.TAG, message);
                result = false;
            } else {
                super.visit(config);
                result = true;
            }
        } finally {
            // Restoring in finally means an exception from the lookup or the inherited visit can't
            // leave a stale value readable through cachedResultOf.
            cachedResult = temp;
        }
        return result;
    }

    @Override
    public boolean visit(TestEntry test) {
        return true;
    }

    @Override
    public boolean visit(VariableEntry variable) {
        return true;
    }

    // Static accessor for the value looked up by the running visit.
    static Integer cachedResultOf(SessionHandler handler) {
        return handler.cachedResult;
    }

    // XOR-decodes a string literal with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
