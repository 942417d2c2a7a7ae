package com.apptimize;

/**
 * The server addresses, all under one base URL that the app passes at setup: {base}/config/{appKey} for the config,
 * {base}/events/{key} for uploads, {base}/sync/{key} for sync requests; key lists are absolute URLs or paths under the base.
 */
class EndpointConfig {
    private final String baseUrl;

    EndpointConfig(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    String getConfigUrl(String appKey) {
        return baseUrl + "/config/" + appKey;
    }

    String getEventsUrl(String key) {
        return isAbsolute(key) ? key : baseUrl + "/events/" + key;
    }

    String getSyncUrl(String key) {
        return baseUrl + "/sync/" + key;
    }

    String resolve(String url) {
        return isAbsolute(url) ? url : baseUrl + (url.startsWith("/") ? "" : "/") + url;
    }

    private static boolean isAbsolute(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
