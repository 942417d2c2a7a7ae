/*
 * Resolves a string variable for a StringVariableFetch and passes the answer back through a shared
 * AtomicReference, which the caller reads after the task has run. A verbose log call through
 * Apptimize.callGuard comes first and can end the task early, leaving the reference unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableLookup extends ApptimizeTask {
    private static final String kLogTag;
    final StringVariableFetch fetch;
    final AtomicReference returnValue;

    // Decodes the obfuscated string constant.
    static {
        // The message is built once, at class load: each character is XORed with a key that
        // repeats every five characters.
        final char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        kLogTag = new String(chars).intern();
    }

    StringVariableLookup(final StringVariableFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // A true result from the guard's log call stops the task here, so returnValue keeps
        // whatever it held before.
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, kLogTag)) {
            return;
        }
        // The fetch's default travels inside the var, so resolveVariable gets the name and the
        // default in one object, together with the fetch's options.
        ApptimizeVar apptimizeVar = ApptimizeVar.createString(fetch.varName, fetch.defaultValue);
        returnValue.set(Apptimize.resolveVariable(apptimizeVar, fetch.options));
    }
}
