package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Stored record of a gap: an event came with a time well before the last stored one. */
class GapEventFactory extends StoredEvent {
    private final long metadata;
    private final long expectedTime;
    private final long actualTime;

    GapEventFactory(GapEvent builder) {
        super(builder);
        this.metadata = builder.metadata;
        this.expectedTime = builder.expectedTime;
        this.actualTime = builder.actualTime;
    }

    static GapEvent create() {
        return new GapEvent();
    }

    @Override
    protected void addFields(JSONObject jsonObject) throws JSONException {
        jsonObject.put("metadata", metadata);
        jsonObject.put("expectedTime", expectedTime);
        jsonObject.put("actualTime", actualTime);
    }
}
