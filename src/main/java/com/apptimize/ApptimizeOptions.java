package com.apptimize;

/** Options the app passes at setup and with its calls. */
public class ApptimizeOptions {
    private String deviceName;

    /** The name the dashboard shows for this device; null for the model and id. */
    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /** Log levels in ascending severity. */
    public enum LogLevel {
        VERBOSE("V"), DEBUG("D"), INFO("I"), WARNING("W"), ERROR("E");

        private final String tag;

        LogLevel(String tag) {
            this.tag = tag;
        }

        /** The level's one-letter tag in the SDK's log. */
        public String getTag() {
            return tag;
        }
    }
}
