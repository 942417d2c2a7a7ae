/*
 * Keeps each DatabaseType in its own SQLite file with a single table whose rows pair a unique key
 * with a nullable value. openReader and openWriter each open a transaction on the shared
 * connection and return an object bound to it. The caller must call finish or commit before close
 * for the work to stand, and must always call close. Without finish or commit, close rolls the
 * transaction back.
 */
package com.apptimize;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ThreadPoolExecutor;

/** The SDK's persisted key/value store: one SQLite table of string keys and values, read and written in transactions. */
class Database extends SQLiteOpenHelper {
    private static final String TABLE = "kv";
    private final ThreadPoolExecutor executor;

    Database(Context context, DatabaseType type, ThreadPoolExecutor executor) {
        // The helper keeps the application context, not the caller's. Schema version 1 is what
        // onUpgrade compares against.
        super(context.getApplicationContext(), type.getFileName(), null, 1);
        this.executor = executor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because k is the primary key, put's INSERT OR REPLACE overwrites an existing key instead
        // of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE + " (k TEXT PRIMARY KEY NOT NULL, v TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored pair and recreates an empty table; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Opens (and if need be creates) the database in the background, so that the first read doesn't wait for it. */
    void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getWritableDatabase();
            }
        });
    }

    StorageReader openReader() {
        final SQLiteDatabase db = getWritableDatabase();
        // The transaction starts in immediate mode, so the reads made through this reader share
        // one transaction until close.
        db.beginTransactionNonExclusive();
        return new StorageReader() {
            @Override
            public String read(String key) {
                Cursor cursor = db.query(TABLE, new String[]{"v"}, "k = ?", new String[]{key}, null, null, null);
                try {
                    // A missing key and a key stored with a null value both give null.
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    cursor.close();
                }
            }

            @Override
            public void finish() {
                // This only marks the transaction as successful; the transaction ends in close.
                db.setTransactionSuccessful();
            }

            @Override
            public void close() {
                db.endTransaction();
            }
        };
    }

    StorageWriter openWriter() {
        final SQLiteDatabase db = getWritableDatabase();
        // The writer holds an exclusive transaction, so its puts and removes take effect together
        // at close.
        db.beginTransaction();
        return new StorageWriter() {
            @Override
            public void put(String key, String value) {
                db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (k, v) VALUES (?, ?)", new Object[]{key, value});
            }

            @Override
            public void remove(String key) {
                db.delete(TABLE, "k = ?", new String[]{key});
            }

            @Override
            public void commit() {
                db.setTransactionSuccessful();
            }

            @Override
            public void close() {
                // This commits only if commit was called first; otherwise every put and remove
                // made through this writer is rolled back.
                db.endTransaction();
            }
        };
    }
}
