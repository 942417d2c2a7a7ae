/*
 * Keeps a single shared store over the app's SharedPreferences for reading and writing booleans,
 * longs and strings. Each get, put and clear runs as a task through runWithStore, which flushes
 * the current backend first, closes it afterwards, and logs an IOException instead of throwing it.
 * The backend starts as a no-op and useFileStorage replaces it with file storage. getInstance
 * returns null until init has run, and the synchronized accessors serialize calls on that
 * instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PreferenceStore {
    private static final String logTag = PreferenceStore.class.getSimpleName();

    private static PreferenceStore instance = null;
    private AppContext provider = null;

    private StorageBackend store;

    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode("")
    };

    public static void init(AppContext contextProvider) {
        // Later calls keep the first instance and ignore the provider they pass.
        if (instance == null) {
            instance = new PreferenceStore(contextProvider);
        }
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    private PreferenceStore(AppContext contextProvider) {
        this.provider = contextProvider;
        this.store = new NoOpStorageBackend();
    }

    final SharedPreferences getPreferences(Context context) {
        // Opening preferences may read from disk, so StrictMode disk reads are allowed for this
        // call alone, and the earlier policy is restored in finally even if the call throws.
        StrictMode.ThreadPolicy policyOld = StrictMode.allowThreadDiskReads();
        try {
            // The file name is a fixed prefix followed by the package name; MODE_MULTI_PROCESS
            // makes the platform reload the file when another process has changed it.
            return context.getSharedPreferences(
                    STRINGS[0] + context.getPackageName(),
                    Context.MODE_MULTI_PROCESS);
        } finally {
            StrictMode.setThreadPolicy(policyOld);
        }
    }

    public synchronized boolean getBoolean(Context context, final String key, final boolean defValue) {
        final Context threadContext = context.getApplicationContext();
        // The task cannot return a value, so it hands the result back through this reference.
        final AtomicReference<Boolean> resultReference = new AtomicReference<Boolean>();
        runWithStore(new ApptimizeTask() {
            @Override
            public void run() {
                SharedPreferences preferences = getPreferences(threadContext);
                resultReference.set(preferences.getBoolean(key, defValue));
            }
        });
        return resultReference.get();
    }

    public synchronized void putBoolean(Context context, final String key, final boolean value) {
        // Writes go through applyEdit, which commits synchronously.
        applyEdit(context.getApplicationContext(), new EditAction() {
            public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putBoolean(key, value);
            }
        });
    }

    public synchronized long getLong(Context context, final String key, final long defValue) {
        final Context threadContext = context.getApplicationContext();
        final AtomicReference<Long> resultReference = new AtomicReference<Long>();
        runWithStore(new ApptimizeTask() {
            @Override
            public void run() {
                SharedPreferences preferences = getPreferences(threadContext);
                resultReference.set(preferences.getLong(key, defValue));
            }
        });
        return resultReference.get();
    }

    public synchronized void putLong(Context context, final String key, final long value) {
        applyEdit(context.getApplicationContext(), new EditAction() {
            public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putLong(key, value);
            }
        });
    }

    public synchronized String getString(Context context, final String key, final String defValue) {
        final Context threadContext = context.getApplicationContext();
        final AtomicReference<String> resultReference = new AtomicReference<String>();
        runWithStore(new ApptimizeTask() {
            @Override
            public void run() {
                SharedPreferences preferences = getPreferences(threadContext);
                // A missing key yields defValue, which may itself be null.
                resultReference.set(preferences.getString(key, defValue));
            }
        });
        return resultReference.get();
    }

    public synchronized void putString(Context context, final String key, final String value) {
        applyEdit(context.getApplicationContext(), new EditAction() {
            public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    public synchronized void applyEdit(Context context, final EditAction listener) {
        final Context threadContext = context.getApplicationContext();
        // The action receives both the preferences and the editor so it can read current values
        // while it stages changes. commit() then writes synchronously, and its boolean result is
        // not checked.
        runWithStore(new ApptimizeTask() {
            @Override
            public void run() {
                SharedPreferences preferences = getPreferences(threadContext);
                SharedPreferences.Editor editor = preferences.edit();
                listener.apply(preferences, editor);
                editor.commit();
            }
        });
    }

    public synchronized void clear(Context context) {
        applyEdit(context.getApplicationContext(), new EditAction() {
            // Removes every key in this preferences file before the commit.
            public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.clear();
            }
        });
    }

    public void useFileStorage(Context context) {
        // Building the file-backed store may touch disk, so StrictMode disk writes are allowed
        // only for this step.
        StrictMode.ThreadPolicy policyOld = StrictMode.allowThreadDiskWrites();
        try {
            // Replaces the current backend, so later reads and writes flush and close this one
            // instead.
            this.store = new FileStorage(new File(context.getFilesDir(), STRINGS[2]));
        } finally {
            StrictMode.setThreadPolicy(policyOld);
        }
    }

    /**
     * Flushes before the task and closes in finally, so close runs even when the task throws. An
     * IOException raised here is logged and swallowed.
     */
    private void runWithStore(ApptimizeTask task) {
        try {
            this.store.flush();
            try {
                task.run();
            } finally {
                this.store.close();
            }
        } catch (IOException e) {
            Logger.errorWithThrowable(logTag, STRINGS[1], e);
        }
    }

    // XOR-decodes a string literal with a repeating five-value key.
    private static String decode(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
