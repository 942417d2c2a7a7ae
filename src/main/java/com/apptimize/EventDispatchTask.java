/*
 * Records a named event on the SDK core after three checks in order: a verbose-log guard, whether
 * the core exists, and whether the event name is present. A failed check ends the run early.
 * EventTask queues this as its second step, and the name is read from that task.
 */
package com.apptimize;

class EventDispatchTask extends ApptimizeTask {
    private static final String[] messages;
    final EventTask task;

    // Decodes the obfuscated string constants.
    static {
        final String[] encoded = { "", "", "", "" };
        final String[] decoded = new String[4];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 57;
                        break;
                    case 3:
                        key = 57;
                        break;
                    default:
                        key = 27;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }

    EventDispatchTask(final EventTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // If a guard is set and its log call returns true, the event is dropped before any other
        // check runs.
        if (Apptimize.callGuard != null && Apptimize.callGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[0] + task.eventName)) {
            return;
        }
        // With no core the event cannot be recorded, so a warning that names the event is logged
        // instead.
        if (Apptimize.core == null) {
            Logger.warning(Apptimize.logTag, messages[1] + task.eventName + messages[3]);
            return;
        }
        // This test runs after the core test, so a null name with no core gets the core warning
        // and not this one.
        if (task.eventName == null) {
            Logger.warning(Apptimize.logTag, messages[2]);
            return;
        }
        Apptimize.core.recordEvent(task.eventName);
    }
}
