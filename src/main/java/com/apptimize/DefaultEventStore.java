/*
 * Gives out one EventDatabase per store, created on the first getDatabase call from the context,
 * environment and executor passed at construction.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

/** The event store of one environment: opens its {@link EventDatabase} on first use. */
class DefaultEventStore implements EventStore {
    private final Context context;
    private final StorageEnvironment environment;
    private final ThreadPoolExecutor executor;
    private EventDatabase database;

    DefaultEventStore(Context context, StorageEnvironment environment, ThreadPoolExecutor executor) {
        this.context = context;
        this.environment = environment;
        this.executor = executor;
    }

    @Override
    public synchronized EventDatabaseHandle getDatabase() {
        if (database == null) {
            database = new EventDatabase(context, environment, executor);
        }
        return database;
    }
}
