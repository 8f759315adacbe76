package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

/** Reads the event database inside a transaction. */
public class ReadOnlyStorage implements BatchCursor {
    final EventDatabase database;
    final SQLiteDatabase entry;

    public ReadOnlyStorage(EventDatabase database) {
        this.database = database;
        this.entry = database.openWritable();
        this.entry.beginTransaction();
    }

    @Override
    public JSONObject getData() {
        return database.readLatestConfig(entry);
    }

    @Override
    public int getCount() {
        return database.countEvents(entry);
    }

    @Override
    public List<JSONObject> getItems() {
        return database.readEvents(entry);
    }

    @Override
    public String getValue(String key) {
        return database.readStringValue(entry, key);
    }

    @Override
    public void onStart() {
        entry.setTransactionSuccessful();
    }

    @Override
    public void onStop() {
        entry.endTransaction();
    }
}
