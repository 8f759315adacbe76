package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Stored record of an upload the server took: its server time and the sequence numbers of the batch. */
class BatchEventFactory extends StoredEvent {
    private final long serverTime;
    private final long firstSequenceNumber;
    private final long lastSequenceNumber;

    BatchEventFactory(BatchEvent builder) {
        super(builder);
        this.serverTime = builder.serverTime;
        this.firstSequenceNumber = builder.firstSequenceNumber;
        this.lastSequenceNumber = builder.lastSequenceNumber;
    }

    static BatchEvent create() {
        return new BatchEvent();
    }

    @Override
    protected void addFields(JSONObject jsonObject) throws JSONException {
        jsonObject.put("serverTime", serverTime);
        jsonObject.put("firstSequenceNumber", firstSequenceNumber);
        jsonObject.put("lastSequenceNumber", lastSequenceNumber);
    }
}
