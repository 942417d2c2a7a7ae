package com.apptimize;

// The stored session data that the dashboard may ask to clear: the cached config file.
public class SessionStore {
    private final SessionCache cache;

    public SessionStore(SessionCache cache) {
        this.cache = cache;
    }

    public void clear() {
        cache.clearCache();
    }
}
