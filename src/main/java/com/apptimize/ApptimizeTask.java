/*
 * Base for the SDK's runnable tasks; each instance gets a tag from IdGenerator when it is
 * constructed.
 */
package com.apptimize;

public abstract class ApptimizeTask implements Runnable {
    public static boolean enabled;
    public static int activeCount;
    String tag = IdGenerator.idFor(this);

    public String getTag() {
        return this.tag;
    }

}
