package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's cache files in the app's files directory, read (and removed) at start-up. */
final class CacheFiles {
    static final String TAG = CacheFiles.class.getSimpleName();

    private CacheFiles() {
    }

    static File getDirectory(Context context) {
        return context.getFilesDir();
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    /** Reads and removes a cache file left by an earlier session; a non-empty one is reported. */
    static CachedConfig readConfig(Context context, AppContext appContext, String name) {
        CachedConfig config = read(context, name, false);
        if (config != null && config.getContent() != null && config.getContent().length() > 0 && appContext != null) {
            Map<String, Object> report = new HashMap<String, Object>();
            report.put("file", name);
            report.put("modified", config.getDate().getTime());
            report.put("content", config.getContent());
            appContext.getErrorReporter().recordEvent(ErrorCode.CACHED_CONFIG, report);
        }
        return config;
    }

    /** Reads the session marker file and recreates it empty for this session. */
    static CachedConfig readSession(Context context, AppContext appContext, String name) {
        return read(context, name, true);
    }

    private static CachedConfig read(Context context, String name, boolean reset) {
        AtomicReference<CachedConfig> result = new AtomicReference<CachedConfig>();
        new ReadCacheFileTask(context, name, result, reset).run();
        return result.get();
    }
}
