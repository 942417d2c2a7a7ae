package com.apptimize;

/** Options the app passes at setup and with its calls. */
public class ApptimizeOptions {
    private String deviceName;
    private String serverUrl = "";
    private String dashboardAddress;
    private java.util.Properties properties = new java.util.Properties();

    /** The name the dashboard shows for this device; null for the model and id. */
    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /** The base URL of the SDK's HTTP API (config, result uploads, key lists). */
    public String getServerUrl() {
        return serverUrl;
    }

    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /** The dashboard's live-preview socket, "host:port"; null for no live preview. */
    public String getDashboardAddress() {
        return dashboardAddress;
    }

    public ApptimizeOptions setDashboardAddress(String dashboardAddress) {
        this.dashboardAddress = dashboardAddress;
        return this;
    }

    /** Start-up properties, checked at setup (see SdkSession.validateProperties). */
    public java.util.Properties getProperties() {
        return properties;
    }

    public ApptimizeOptions setProperties(java.util.Properties properties) {
        this.properties = properties;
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
