package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stamped event as it is stored: built from an {@link EventRecord}, kept as one JSON row of the event table.
 * The row id is the event's sequence number.
 */
abstract class StoredEvent {
    static boolean flag;
    static boolean strictMode;
    static boolean stopOnInterrupt;
    static boolean breakEarly;
    static boolean fallbackMode;
    static boolean flowFlag;

    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_SESSION = "session";
    private static final String KEY_SEQUENCE = "sequence";
    private static final String KEY_TIME = "time";
    private static final String KEY_ELAPSED = "elapsed";
    private static final String KEY_PROPERTIES = "properties";

    final long id;
    final RecordType type;
    final EventCategory category;
    final String sessionId;
    final long time;
    final long elapsedTime;
    final Map<String, Object> properties;
    private JSONObject json;

    protected StoredEvent(EventRecord<?, ?> record) {
        this.id = record.sequenceNumber;
        this.type = record.getType();
        this.category = record.getCategory();
        this.sessionId = record.sessionId;
        this.time = record.assignedTime;
        this.elapsedTime = record.getElapsedTime();
        this.properties = record.getProperties();
    }

    protected abstract void addFields(JSONObject jsonObject) throws JSONException;

    void prepare() throws JSONException {
        this.json = null;
        this.json = toJson();
    }

    JSONObject toJson() throws JSONException {
        if (this.json != null) {
            return this.json;
        }
        JSONObject result = new JSONObject();
        result.put(KEY_ID, this.id);
        result.put(KEY_TYPE, this.type.name());
        if (this.category != null) {
            result.put(KEY_CATEGORY, this.category.name());
        }
        result.put(KEY_SESSION, this.sessionId == null ? JSONObject.NULL : this.sessionId);
        result.put(KEY_SEQUENCE, this.id);
        result.put(KEY_TIME, this.time);
        result.put(KEY_ELAPSED, this.elapsedTime);
        result.put(KEY_PROPERTIES, this.properties == null ? new JSONObject() : new JSONObject(this.properties));
        addFields(result);
        return result;
    }

    static long idOf(JSONObject json) throws JSONException {
        return json.getLong(KEY_ID);
    }

    static long readSequenceNumber(JSONObject json) throws JSONException {
        return json.getLong(KEY_SEQUENCE);
    }

    static long readLastEventTime(JSONObject json) throws JSONException {
        return json.getLong(KEY_TIME);
    }

    static String readSessionId(JSONObject json) throws JSONException {
        return json.isNull(KEY_SESSION) ? null : json.getString(KEY_SESSION);
    }

    static Map<String, Object> readProperties(JSONObject json) throws JSONException {
        Map<String, Object> result = new HashMap<>();
        JSONObject stored = json.optJSONObject(KEY_PROPERTIES);
        if (stored != null) {
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, stored.get(key));
            }
        }
        return result;
    }
}
