/*
 * Builds one Database from the stored context, type and executor on the first provide call, then
 * returns that same instance afterwards.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class LazyDatabaseProvider implements ValueSupplier {
    final Context context;
    final DatabaseType dbType;
    final ThreadPoolExecutor threadPoolExecutor;

    private Database instance;

    LazyDatabaseProvider(Context context, DatabaseType dbType, ThreadPoolExecutor threadPoolExecutor) {
        this.context = context;
        this.dbType = dbType;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    @Override
    public synchronized Database provide() {
        if (instance == null) {
            instance = new Database(context, dbType, threadPoolExecutor);
        }
        return instance;
    }
}
