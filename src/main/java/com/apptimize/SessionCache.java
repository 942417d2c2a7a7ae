/*
 * Keeps per-process session state for a logging and configuration layer: a cached config, a cached
 * session record, a session id read from a cache file, and two device-id lists held in a
 * preference store. The constructor loads all of these in a fixed order. It reports a session when
 * an id file exists, when the config content matches a marker, or when the config is not newer
 * than the session record. It also decides whether this device is opted out and whether logging
 * starts enabled. Later, applyServerLists can enable logging from a server list, log() formats
 * messages only while enabled, and reportTo passes the cached findings to the error reporter.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionCache {

    private static final String TAG = SessionCache.class.getSimpleName();
    /**
     * Holds the 42 decoded strings used as log text, file prefixes, preference keys and JSON keys,
     * so every index used in this class must be below 42.
     */
    private static final String[] STRINGS = new String[42];

    // Strings are stored XOR-encoded with a repeating five-value key.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        // Each character is XORed with the key for its position, so position 7 uses keyAt(7),
        // which is 49, the same key as position 2; the result is interned.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ keyAt(position));
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Final, so every constructor path must assign it; that is why both early branches set it to
     * false explicitly.
     */
    private final boolean optedOut;
    private final boolean primary;
    private final File cacheFile;
    private final Context appContext;
    private String processName = "";
    CachedConfig cachedConfig = null;
    CachedConfig fallbackConfig = null;
    private String cachedId = null;
    /**
     * Read as the logging-enabled flag by isEnabled and isAllowed; guarded by this object's lock
     * everywhere except the constructor.
     */
    private boolean initialized = false;
    private boolean matchedDevice = false;

    /**
     * Uses a cycle of five: position 0 gives 117, position 5 gives 117 again, and position 9 (9 %
     * 5 = 4) falls to the default of 24.
     */
    private static int keyAt(int position) {
        switch (position % 5) {
            case 0:
                return 117;
            case 1:
                return 85;
            case 2:
                return 49;
            case 3:
                return 39;
            default:
                return 24;
        }
    }

    /**
     * When neither primary nor needsDb is set, no storage is touched, and the instance is left
     * enabled with no cache file, id or opt-out.
     */
    public SessionCache(Context context, AppContext appCtx, boolean needsDb, boolean primary) {
        appContext = context.getApplicationContext();
        this.primary = primary;
        if (primary || needsDb) {
            // Below KitKat the same inert state is used, but a message is logged before returning.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                this.cacheFile = null;
                this.optedOut = false;
                this.cachedId = null;
                this.matchedDevice = false;
                initialized = true;
                Apptimize.logMessage(STRINGS[16]);
                return;
            }
            // Must run before the name methods below are called, because cacheFileName,
            // cacheKeyName and getSessionKey all switch on whether processName is empty.
            if (needsDb) {
                try {
                    int myPid = android.os.Process.myPid();
                    ActivityManager am = (ActivityManager) context.getSystemService(STRINGS[10]);
                    // If the service or the process list is missing, the resulting exception is
                    // absorbed by the catch, and processName stays empty.
                    for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                        if (p.pid == myPid) {
                            processName = p.processName;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // The process name stays empty if it cannot be determined.
                }
            }
            cachedConfig = CacheFiles.readConfig(context, appCtx, cacheKeyName());
            if (cachedConfig != null) {
                Logger.debug(TAG, STRINGS[7] + cachedConfig.getDate().getTime() + " " + cachedConfig.getDate() + STRINGS[12] + cachedConfig.getContent());
            }
            fallbackConfig = CacheFiles.readSession(context, appCtx, getSessionKey());
            if (fallbackConfig != null) {
                Logger.debug(TAG, STRINGS[6] + fallbackConfig.getDate().getTime() + " " + fallbackConfig.getDate());
            }
            // Disk reads are permitted only for file creation and the id read; the finally
            // restores the previous policy even if reading throws.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
            try {
                cacheFile = new File(context.getCacheDir(), cacheFileName());
                cachedId = readCachedId();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
            // After the session is recorded, the id file is deleted so that the next start does
            // not report the same id again.
            if (cachedId != null) {
                recordSession();
                cacheFile.delete();
            }
            // The null and length checks come first, so split is never reached on missing or empty
            // content.
            if ((cachedConfig != null) && (cachedConfig.getContent() != null) && cachedConfig.getContent().length() > 0 && cachedConfig.getContent().split("")[0].equals(STRINGS[9])) {
                cachedId = STRINGS[11];
                recordSession();
            }
            // A cached config that is not at least a minute newer than the cached session is reported too.
            if (cachedId == null && cachedConfig != null && fallbackConfig != null &&
                    cachedConfig.getDate().getTime() < fallbackConfig.getDate().getTime() + 60000) {
                // Example: config date 1,000,000 ms and session date 970,000 ms gives 1,000,000 <
                // 1,030,000, so this id is set; this applies only when no earlier step set one.
                cachedId = STRINGS[14];
                recordSession();
            }
            Set<String> optOuts = loadIdSet(STRINGS[17]);
            optedOut = optOuts.contains(DeviceIds.getId());
            Logger.debug(TAG, STRINGS[8] + optedOut + STRINGS[15] + optOuts);

            // On this path, logging starts enabled only when the device id appears in the stored
            // list.
            matchedDevice = loadIdSet(STRINGS[13]).contains(DeviceIds.getId());
            initialized = matchedDevice;
        } else {
            this.cacheFile = null;
            this.optedOut = false;
            this.cachedId = null;
            this.matchedDevice = false;
            initialized = true;
        }
    }

    /**
     * Returns the first token of the cache file up to the STRINGS[29] delimiter, or null if the
     * file is absent or reading fails. cacheFile must already be set.
     */
    public String readCachedId() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String out = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[27]);
            out = scanner.useDelimiter(STRINGS[29]).next();
        } catch (Exception e) {
            Logger.debug(TAG, STRINGS[28] + e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return out;
    }

    /**
     * Logs the current cachedId, then adds this device's id to a stored set and saves it back as a
     * JSON array; the set keeps the id from appearing twice.
     */
    private void recordSession() {
        String deviceId = DeviceIds.getId();
        Logger.info(TAG, STRINGS[32] + cachedId);

        Set<String> deviceLastSessions = loadIdSet(STRINGS[31]);
        deviceLastSessions.add(deviceId);
        saveSetting(STRINGS[30], new JSONArray(deviceLastSessions).toString());
    }

    /**
     * runtime is parsed outside the try so that the finally can use it even if saving the
     * background list throws. Enabling happens only when this device is listed, and
     * onLoggingEnabled fires only on a false-to-true change, outside the lock. Repeated calls
     * therefore notify once unless setEnabled(false) runs in between.
     */
    public void applyServerLists(JSONObject configuration) {
        Set<String> runtime = parseIdSet(configuration, STRINGS[22]);
        try {
            Set<String> background = parseIdSet(configuration, STRINGS[23]);
            saveSetting(STRINGS[21], new JSONArray(background).toString());
        } finally {
            if (runtime.contains(DeviceIds.getId())) {
                boolean noticeable;
                synchronized (this) {
                    noticeable = !this.initialized;
                    initialized = true;
                    matchedDevice = true;
                }
                if (noticeable) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    private String cacheFileName() {
        // Combines a prefix, the process name when one is known, and the device id, so each
        // process and device gets its own cache file.
        return processName.equals("") ? STRINGS[20] + DeviceIds.getId() : STRINGS[19] + processName + "" + DeviceIds.getId();
    }

    private String cacheKeyName() {
        return processName.equals("") ? STRINGS[1] : STRINGS[2] + processName;
    }

    private String getBaseName() {
        return STRINGS[18];
    }

    private String getSessionKey() {
        return processName.equals("") ? STRINGS[34] : STRINGS[33] + processName;
    }

    public synchronized boolean isEnabled() {
        return this.initialized;
    }

    public String getCachePath(Context context) {
        return CacheFiles.getFile(context, cacheKeyName()).getAbsolutePath();
    }

    /**
     * DebugFlags.debug chooses between the base directory and the cache files directory for the
     * same base name.
     */
    public String getFilePath(Context context) {
        return (DebugFlags.debug ?
                new File(ProcessNames.getBaseDirectory(), getBaseName()) :
                CacheFiles.getFile(context, getBaseName())).getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enabled) {
        this.initialized = enabled;
    }

    /**
     * Returns false and logs nothing while disabled. The prefix is chosen in order: matched
     * device, then primary, then the remaining case. For example, matchedDevice false and primary
     * true gives the STRINGS[37] prefix.
     */
    public boolean log(ApptimizeOptions.LogLevel l, String tag, String format) {
        if (!isEnabled()) {
            return false;
        }

        String prefix;
        if (matchedDevice) {
            prefix = STRINGS[35] + DeviceIds.getId() + STRINGS[39];
        } else if (primary) {
            prefix = STRINGS[37];
        } else {
            prefix = STRINGS[36];
        }

        // The session segment is added only when an id exists; sessionId is then reused to hold
        // the whole message.
        String sessionId = cachedId != null ? STRINGS[38] + cachedId + "" : "";
        sessionId = prefix + sessionId + STRINGS[40] + format;

        switch (l) {
            case VERBOSE:
                Logger.verboseTagged(tag, sessionId);
                break;
            case DEBUG:
                Logger.debugTagged(tag, sessionId);
                break;
            case INFO:
                Logger.infoTagged(tag, sessionId);
                break;
            case WARNING:
                Logger.warningTagged(tag, sessionId);
                break;
            case ERROR:
                Logger.errorTagged(tag, sessionId);
                break;
        }
        return true;
    }

    /**
     * Overwrites the cache file with the whole config in charset STRINGS[41]. It returns false if
     * writing or closing throws, because the return in the inner finally replaces the earlier
     * true. The outer finally always restores the policy.
     */
    public synchronized boolean writeCache(String serverConfig) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(cacheFile);
                byte[] contents = serverConfig.getBytes(STRINGS[41]);
                outputStream.write(contents, 0, contents.length);
                outputStream.flush();
            } catch (IOException e) {
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void clearCache() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * True only when the device is not opted out and logging is currently disabled; for example,
     * optedOut false with initialized true gives false.
     */
    public synchronized boolean isAllowed() {
        return (!optedOut) && (!this.initialized);
    }

    /**
     * A missing preference yields an empty set; malformed JSON logs a warning and keeps any ids
     * added before the exception.
     */
    private synchronized Set<String> loadIdSet(String setting) {
        Set<String> ids = new HashSet<String>();

        String rawString = PreferenceStore.getInstance().getString(appContext, setting, null);
        if (rawString != null) {
            try {
                JSONArray array = new JSONArray(rawString);
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
            } catch (JSONException ex) {
                Logger.warningWithThrowable(TAG, STRINGS[0], ex);
            }
        }
        return ids;
    }

    private synchronized void saveSetting(String setting, String value) {
        PreferenceStore.getInstance().putString(appContext, setting, value);
    }

    /**
     * A missing or non-array key yields an empty set; each element that fails is skipped with a
     * warning, and the others are kept.
     */
    private static Set<String> parseIdSet(JSONObject config, String kind) {
        Set<String> ids = new HashSet<String>();

        JSONArray array = config.optJSONArray(kind);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    ids.add(array.getString(i));
                } catch (JSONException ex) {
                    Logger.warningWithThrowable(TAG, STRINGS[3], ex);
                }
            }
        }
        return ids;

    }

    /**
     * Reports the cached config, the cached session id or the opt-out state.
     */
    public void reportTo(AppContext appContext) {
        // The config is cleared after reporting, so it is reported once; a non-empty session id
        // returns early, so the opt-out event is recorded only when there is no id.
        if (cachedConfig != null) {
            Map<String, Object> errorValues = new HashMap<String, Object>();
            if (cachedConfig.getContent() != null && cachedConfig.getContent().length() > 0) {
                errorValues.put(STRINGS[4], cachedConfig.getContent());
            }
            appContext.getErrorReporter().recordEvent(ErrorCode.CACHED_CONFIG, errorValues);
            cachedConfig = null;
        }
        if (cachedId != null && cachedId.length() != 0) {
            Map<String, Object> errorValues = new HashMap<String, Object>();
            errorValues.put(STRINGS[5], cachedId);
            appContext.getErrorReporter().recordEvent(ErrorCode.CACHED_SESSION, errorValues);
            return;
        }
        if (optedOut) {
            // The opt-out case reuses the CACHED_SESSION code but attaches no values.
            appContext.getErrorReporter().recordEvent(ErrorCode.CACHED_SESSION);
        }
    }

    public static void uploadStaleFiles(Context context, AppContext appContext) {
        // Hands every cache file with a known name prefix back to the cache loader.
        File[] oldResults = CacheFiles.getDirectory(context).listFiles();
        // listFiles returns null when the directory is missing. Matching files are read only for
        // the loader's side effects, and the returned config is discarded.
        if (oldResults != null && oldResults.length > 0) {
            for (File result : oldResults) {
                if (result.getName().startsWith(STRINGS[24]) ||
                        result.getName().startsWith(STRINGS[26]) ||
                        result.getName().startsWith(STRINGS[25])) {
                    CacheFiles.readConfig(context, appContext, result.getName());
                }
            }
        }
    }

}
