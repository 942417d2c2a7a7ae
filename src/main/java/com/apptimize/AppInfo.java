package com.apptimize;

/** What the HTTP client tells the server about the SDK: its version, sent in the user agent. */
class AppInfo {
    final String version;

    AppInfo(String version) {
        this.version = version;
    }
}
