/*
 * Persists a set of registered settings to key-value storage and loads them back. loadValues reads
 * every registered name in one reader session and then parses and applies the values. saveValues
 * snapshots the settings under the shared lock and writes them in one writer session, removing
 * keys whose setting is cleared or null. Deferred saves go through a task created in the
 * constructor. Saving, removing and scheduling happen only in the main process. Disk access
 * relaxes StrictMode's disk-write check and restores the previous policy afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {
    private final String tag = SettingsStore.class.getSimpleName();
    private final ValueSupplier storage;
    private final Evaluator lock;
    private AppContext context;
    /**
     * Bindings are kept in registration order with no de-duplication. When two bindings share a
     * setting name they share one map slot, and the later one wins on save.
     */
    private List<SettingBinding<?>> entries = new ArrayList<SettingBinding<?>>();
    private final DelayedTask scheduler;
    /**
     * Checked only by loadValues and saveValues; scheduleSync and removeKey ignore it.
     */
    private boolean stopped = false;

    /**
     * Only registered settings are read or written, so a setting must be registered before
     * loadValues for it to be loaded.
     */
    public <T> void register(StringParser<T> parser, Setting<T> setting) {
        SettingBinding<T> entry = new SettingBinding<T>();
        entry.parser = parser;
        entry.setting = setting;
        entries.add(entry);
    }

    public SettingsStore(Evaluator lock, ValueSupplier storage, AppContext context) {
        this.lock = lock;
        this.storage = storage;
        this.context = context;
        // The scheduled task is built with this store and is started later through scheduleSync.
        scheduler = context.getPlatform().create(new SaveSettingsTask(this));
    }

    public void loadValues() {
        if (stopped) {
            return;
        }
        // This local map shadows the entries field and holds name-to-raw-string pairs.
        Map<String,String> entries = new HashMap<String,String>();
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            // All names are read first, then finish is called, and close runs even if a read
            // throws. Parsing happens only after storage is closed and the policy is restored.
            StorageReader storageBlock = storage.provide().openReader();
            try {
                for (SettingBinding<?> entry : this.entries) {
                    String stored = storageBlock.read(entry.setting.name());
                    entries.put(entry.setting.name(), stored);
                }
                storageBlock.finish();
            } finally {
                storageBlock.close();
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }

        for (SettingBinding<?> entry : this.entries) {
            applyValue(entries.get(entry.setting.name()), entry);
        }
    }

    /**
     * A missing stored value sets the setting to null. A value that fails to parse is logged and
     * leaves the setting unchanged.
     */
    private <T> void applyValue(String value, SettingBinding<T> entry) {
        try {
            T result = null;
            if (value != null) {
                result = entry.parser.parse(value);
            }
            entry.setting.set(result);
        } catch (JSONException e) {
            Logger.warningWithThrowable(tag, strings[1] + entry.setting.name(), e);
        } catch (NumberFormatException e) {
            Logger.warningWithThrowable(tag, strings[2] + entry.setting.name(), e);
        }
    }

    final void saveValues() {
        // Do not run saveValues once stopped or outside the main process
        if (stopped || !context.getAgentManager().isMainProcess()) {
            return;
        }

        // Extract all the values from the settings
        Map<String,String> entries = new HashMap<String,String>();
        // Values are snapshotted under the lock so they are consistent with each other, while the
        // disk writes below run outside the lock.
        synchronized (lock) {
            for (SettingBinding<?> entry : this.entries) {
                // A cleared setting maps to null, which turns into a remove, and get is skipped
                // for it.
                if (entry.setting.isCleared()) {
                    entries.put(entry.setting.name(), null);
                    continue;
                }
                try {
                    Object value = entry.setting.get();
                    if (value == null) {
                        entries.put(entry.setting.name(), null);
                    } else {
                        entries.put(entry.setting.name(), value.toString());
                    }
                } catch (JSONException e) {
                    // On a serialization failure the name never enters the map, so the stored
                    // value for that key stays as it was.
                    Logger.warningWithThrowable(tag, strings[0] + entry.setting.name(), e);
                    context.getErrorReporter().recordEvent(
                            ErrorCode.SETTING_SERIALIZATION_FAILED,
                            new ErrorInfoMap(this, entry,
                                    e));
                }
            }
        }

        // Write values into storage
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            StorageWriter storageBlock = storage.provide().openWriter();
            try {
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    if (entry.getValue() != null) {
                        storageBlock.put(entry.getKey(), entry.getValue());
                    } else {
                        storageBlock.remove(entry.getKey());
                    }
                }
                // publish runs only after commit returns without throwing.
                storageBlock.commit();
                lock.publish();
            } finally {
                storageBlock.close();
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Outside the main process this does nothing. It does not take the lock.
     */
    public void removeKey(String key) {
        if (context.getAgentManager().isMainProcess()) {
            StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
            try {
                StorageWriter storageBlock = storage.provide().openWriter();
                try {
                    storageBlock.remove(key);
                    storageBlock.commit();
                } finally {
                    storageBlock.close();
                }
            } finally {
                StrictMode.setThreadPolicy(old);
            }
        }
    }

    public void scheduleSync(long timeout) {
        if (context.getAgentManager().isMainProcess()) {
            // Once the scheduler's task runs it is expected to save values; timeout is in whatever
            // units runAfter uses.
            scheduler.runAfter(timeout);
        }
    }

    public void requestSync() {
        // Uses a fixed delay of 2000 in the scheduler's units.
        scheduleSync(2000L);
    }

    public void stop() {
        stopped = true;
    }

    // Reverses the XOR obfuscation applied to the string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 15;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Shared parser instances meant to be passed to register for JSON object, JSON array and long
     * settings.
     */
    public static StringParser<JSONObject> jsonSetting = new JsonObjectParser();
    public static StringParser<JSONArray> arraySetting = new JsonArrayParser();
    public static StringParser<Long> longSetting = new LongParser();
}
