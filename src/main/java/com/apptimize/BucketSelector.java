/*
 * Tracks, for one source Descriptor, a list of pending Actions tagged with an int version, and
 * passes any work it does not handle itself to a ViewSnapshot obtained at construction. create
 * builds a selector and dispatches at once from index 0. dispatch appends the entries when the
 * start index has reached the end of the path, and otherwise forwards the call to the snapshot.
 * advanceTo moves the version forward, drops pending entries left over from an older version and
 * lets the snapshot advance as well.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class BucketSelector {
    /**
     * Descriptor given at construction and returned by getSource.
     */
    private Descriptor source;

    /**
     * Actions collected for the current version; replaced, not merged, when a newer nonce arrives.
     */
    private List<Action> pending;
    /**
     * Nonce of the last completed dispatch or successful advance; starts at 0.
     */
    private int version;
    private ViewSnapshot store;

    private static final String[] STRINGS;
    // XOR-decodes the string constants
    static {
        // Two passes fill strings[0] and then strings[1]; stringsCount picks the slot, and the
        // second pass leaves the labelled loop.
        final String[] strings = new String[2];
        int stringsCount = 0;

        char[] chars;
        int charsLen;
        char aChar;
        int i;
        String charsAsString;
        String charsResult = "";
        String stringsResult;
        char xorKey;
        int xorPos;

        decoding:
        while (true) {
            chars = charsResult.toCharArray();
            charsLen = chars.length;
            i = 0;

            while (i < charsLen) {
                aChar = chars[i];
                // The key character cycles with the position modulo 5, so position 7 uses the same
                // key as position 2.
                xorPos = i % 5;
                if (xorPos == 0) {
                    xorKey = '?';
                } else if (xorPos == 1) {
                    xorKey = 'a';
                } else if (xorPos == 2) {
                    xorKey = '2';
                } else if (xorPos == 3) {
                    xorKey = ':';
                } else {
                    xorKey = '!';
                }
                chars[i] = (char) (aChar ^ xorKey);
                i ++;
            }
            charsAsString = new String(chars);
            stringsResult = charsAsString.intern();
            switch (stringsCount) {
                case 0:
                    strings[0] = stringsResult; stringsCount = 1; charsResult = "";
                    continue;
                default:
                    strings[1] = stringsResult;
                    break decoding;
            }
        }
        STRINGS = strings;
    }

    public BucketSelector(Descriptor source) {
        this.source = source;
        pending = new ArrayList<>();
        store = ViewSnapshot.obtain();
    }

    /**
     * Creates a selector for {@code source} and dispatches the given lists from index 0.
     */
    public static BucketSelector create(List<Descriptor> path, List<Action> entries, Descriptor source, int nonce) {
        BucketSelector output = new BucketSelector(source);
        output.dispatch(path, entries, 0, nonce);
        return output;
    }

    private void appendEntries(List<Action> entries, int nonce) {
        boolean b = ViewSnapshot.active;

        // STRINGS[1] is the message for the nonce and STRINGS[0] the message for each entry's
        // describe() text.
        DebugLog.log(STRINGS[1], Integer.valueOf(nonce));
        for (Action e : entries) {
            DebugLog.log(STRINGS[0], e.describe());
            if (b) {
                break;
            }
        }
        // A newer nonce discards the old list. With version 3 and nonce 5, pending becomes a copy
        // of entries. With version 5 and nonce 5, entries are appended to the existing list.
        if (version < nonce) {
            // Copying keeps later changes to the caller's list out of pending.
            pending = new ArrayList<>(entries);
            if (!b) {
                return;
            }
        }
        pending.addAll(entries);
    }

    /**
     * Appends the entries once {@code start} reaches the end of {@code path};
     * otherwise hands the lists to the snapshot.
     */
    public void dispatch(List<Descriptor> path, List<Action> entries, int start, int nonce) {
        if (start == path.size()) {
            appendEntries(entries, nonce);
            // Set after appending, so the version < nonce check in appendEntries compares against
            // the previous dispatch.
            version = nonce;
            if (!ViewSnapshot.active) {
                return;
            }
        }
        store.update(path, entries, start, nonce);
    }

    Descriptor getSource() {
        return source;
    }

    List<Action> getPending() {
        return pending;
    }

    ViewSnapshot getStore() {
        return store;
    }

    int getVersion() {
        return version;
    }

    public boolean advanceTo(int nonce) {
        boolean b = ViewSnapshot.active;
        boolean result = false;

        if (nonce == version) {
            result = true;
            if (b) {
                Flags.enabled = !Flags.enabled;
            }
        }
        // Unless the flag is set, a matching version keeps the pending entries
        if ((nonce != version || b) && !pending.isEmpty()) {
            pending = new ArrayList<>();
        }
        // advance is called before the ||, so the snapshot advances even when the version already
        // matched.
        result = ViewSnapshot.advance(store, nonce) || result;
        // Example: version 2 and advanceTo(3) clears a non-empty pending list, but the version
        // becomes 3 only if the snapshot's advance returns true.
        if (result) {
            version = nonce;
        }
        return result;
    }
}
