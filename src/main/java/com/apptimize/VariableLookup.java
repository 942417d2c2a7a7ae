/*
 * Resolves a dynamic variable for VariableFetch and writes the result into the shared
 * AtomicReference. When Apptimize.callGuard exists and its log call returns true, the fetch's own
 * variable is returned without being registered. Otherwise the variable is registered through
 * VariableConverter, which may return an earlier equal instance, and, when the core has a command
 * channel, the variable values are sent before the result is stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariableLookup extends ApptimizeTask {
    /**
     * The message handed to the call guard's verbose log in run().
     */
    private static final String kLogTag;
    final VariableFetch fetch;
    final AtomicReference returnValue;

    // Decodes the obfuscated string constant.
    static {
        final char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        kLogTag = new String(chars).intern();
    }

    VariableLookup(final VariableFetch fetch, final AtomicReference returnValue) {
        this.fetch = fetch;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, kLogTag)) {
            returnValue.set(fetch.apptimizeVar);
        } else {
            // Repeated fetches of a variable with the same name, type, default and filter
            // therefore share one registered object.
            ApptimizeVar apptimizeVar = VariableConverter.convert(fetch.apptimizeVar);
            if (Apptimize.core != null) {
                CommandChannel commandChannel = Apptimize.core.getCommandChannel();
                if (commandChannel != null) {
                    // The values are sent after registration, so a listing built from the registry
                    // includes a newly registered variable.
                    commandChannel.sendVariableValues();
                }
            }
            returnValue.set(apptimizeVar);
        }
    }
}
