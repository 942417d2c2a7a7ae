package com.apptimize;

import android.os.StrictMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A persisted slot that holds one UpdateRecord (the base slot, or the pending one of a pushed preview config), written
 * through to the key/value store; refresh() re-reads it, as another process may have written it.
 */
class UpdateState {
    private static final String TAG = UpdateState.class.getSimpleName();
    private static final String BASE_KEY = "update_record";
    private static final String PENDING_KEY = "pending_update_record";

    private final ValueSupplier storage;
    private final AppContext context;
    private final String key;
    private UpdateRecord record;

    UpdateState(ValueSupplier storage, AppContext context, boolean pending) {
        this.storage = storage;
        this.context = context;
        this.key = pending ? PENDING_KEY : BASE_KEY;
        refresh();
    }

    synchronized UpdateRecord getRecord() {
        return record;
    }

    synchronized void setRecord(UpdateRecord record) {
        this.record = record;
        write();
    }

    /** Re-reads the record from storage. */
    synchronized void refresh() {
        record = read(storage.provide(), context, key);
    }

    /** Makes the record in memory the stored one (e.g. when the slot becomes the current one). */
    synchronized void activate() {
        write();
    }

    private void write() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StorageWriter writer = storage.provide().openWriter();
            try {
                if (record == null) {
                    writer.remove(key);
                } else {
                    writer.put(key, record.toJson().toString());
                }
                writer.commit();
            } finally {
                writer.close();
            }
        } catch (JSONException e) {
            Logger.warningTaggedWithThrowable(TAG, key, e);
            context.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /** The base record stored in the database, or null when there is none or it can't be read. */
    static UpdateRecord readBase(Database database, AppContext context) {
        return read(database, context, BASE_KEY);
    }

    private static UpdateRecord read(Database database, AppContext context, String key) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            StorageReader reader = database.openReader();
            String stored;
            try {
                stored = reader.read(key);
                reader.finish();
            } finally {
                reader.close();
            }
            return stored == null ? null : UpdateRecord.fromJson(new JSONObject(stored), context);
        } catch (JSONException | MissingKeyException e) {
            Logger.warningTaggedWithThrowable(TAG, key, e);
            context.getErrorReporter().recordError(ErrorCode.DATA_ERROR, e);
            return null;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
