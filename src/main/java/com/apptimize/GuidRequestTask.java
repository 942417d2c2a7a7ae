/*
 * Task that logs the parent's name and then asks the holder's API client for a GUID for that name.
 * It passes the current guid and a GuidResultCallback that holds a reference to this task.
 */
package com.apptimize;

/**
 * {@link ApptimizeTask} that asks the API client of a {@link ClientHolder} for a GUID.
 */
class GuidRequestTask extends ApptimizeTask {

    final ClientHolder owner;
    private static final String strings;

    GuidRequestTask(ClientHolder ch) {
        this.owner = ch;
    }

    @Override
    public void run() {
        // The log line is the static prefix followed directly by the name, with no separator added
        // by the code.
        Logger.debug(LogCategory.TAG, strings + owner.parent.name);
        owner.apiClient.requestGuid(owner.parent.name, owner.guid, new GuidResultCallback(this));
    }

    static {
        // Decodes the obfuscated string constant.
        final char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XOR-ed with a key chosen by its index mod 5; for example, index 3 uses
        // key 85.
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        strings = new String(chars).intern();
    }
}
