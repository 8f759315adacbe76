/*
 * A stored event made by QueueFullRecordBuilder: it copies the builder's event count and writes it
 * into the JSON under one key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class QueueFullRecord extends StoredEvent {
    final private int version;

    protected QueueFullRecord(QueueFullEventBuilder<?> builder) {
        super(builder);
        version = builder.getEventCount();
    }

    public static QueueFullEventBuilder<?> createDefault() {
        // Uses type VERSION, the kind for the cap record.
        return new QueueFullRecordBuilder(RecordType.VERSION);
    }

    @Override
    protected void addFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("", version);
    }
}
