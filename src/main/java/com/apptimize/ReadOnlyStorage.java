/*
 * Gives a BatchCursor over the event database. The constructor opens the writable database and
 * begins a transaction, and each read goes through that one handle. The caller calls
 * markSuccessful when the work should be kept, then endTransaction to close it.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

/** Reads the event database inside a transaction. */
public class ReadOnlyStorage implements BatchCursor {
    final EventDatabase database;
    final SQLiteDatabase db;

    public ReadOnlyStorage(EventDatabase database) {
        this.database = database;
        this.db = database.openWritable();
        // Begun here, so every read shares one transaction until endTransaction.
        this.db.beginTransaction();
    }

    @Override
    public JSONObject getData() {
        return database.readLatestEvent(db);
    }

    @Override
    public int getCount() {
        return database.countEvents(db);
    }

    @Override
    public List<JSONObject> getItems() {
        return database.readEvents(db);
    }

    @Override
    public String getValue(String key) {
        return database.readStringValue(db, key);
    }

    @Override
    public void markSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        // Commits only if markSuccessful was called first; otherwise the transaction rolls back.
        db.endTransaction();
    }
}
