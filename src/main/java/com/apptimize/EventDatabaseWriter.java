/*
 * A BatchCursor that can also change the database by inserting events, setting or removing named
 * values, and deleting events.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventDatabaseWriter extends BatchCursor {
    void insertEvents(List<StoredEvent> confList);
    void insertEvent(StoredEvent conf) throws JSONException;
    void putValue(String property, String value);
    void removeValue(String property);
    void deleteEvents(List<JSONObject> events);
}
