/*
 * Adds the writes to ReadOnlyStorage. Every method forwards to EventDatabase with the inherited
 * database and db handle, so writes go through the same handle that reads use.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Writes the event database inside a transaction. */
public class WriteTransaction extends ReadOnlyStorage implements EventDatabaseWriter {
    public WriteTransaction(EventDatabase database) {
        super(database);
    }

    @Override
    public void insertEvents(List<StoredEvent> confList) {
        database.insertEvents(db, confList);
    }

    @Override
    public void insertEvent(StoredEvent conf) throws JSONException {
        database.insertEvent(db, conf);
    }

    @Override
    public void putValue(String property, String value) {
        // Single values go to insertPair and are removed by deleteValue, keyed by the property
        // name.
        database.insertPair(db, property, value);
    }

    @Override
    public void removeValue(String property) {
        database.deleteValue(db, property);
    }

    @Override
    public void deleteEvents(List<JSONObject> events) {
        database.deleteEvents(db, events);
    }
}
