/*
 * Runnable that adds one to a shared retry counter and logs the new count at debug level under the
 * retry category.
 */
package com.apptimize;

class CounterTask extends ApptimizeTask {
    private static final String prefix;
    final RetryCounter counter;

    // Decodes the obfuscated string constant.
    static {
        final char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        prefix = new String(chars).intern();
    }

    CounterTask(final RetryCounter counter) {
        this.counter = counter;
    }

    @Override
    public void run() {
        // The count wraps to zero instead of overflowing: Integer.MAX_VALUE becomes 0, and any
        // other count n becomes n + 1, so 4 becomes 5.
        RetryCounter.setCount(counter, RetryCounter.countOf(counter) == Integer.MAX_VALUE ? 0 : RetryCounter.countOf(counter) + 1);
        // The count is read again after the set, so the log line shows the updated value after the
        // fixed prefix.
        Logger.debug(LogCategory.RETRY, prefix + RetryCounter.countOf(counter));
    }
}
