package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads the event database inside one transaction: {@link #onStart()} marks the work successful,
 * {@link #onStop()} ends the transaction.
 */
public interface BatchCursor {
    /** The latest stored event, or null. */
    JSONObject getData();

    int getCount();

    /** The stored events in sequence order (an upload batch). */
    List<JSONObject> getItems();

    String getValue(String key);

    void markSuccessful();

    void endTransaction();
}
