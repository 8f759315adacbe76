package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Stored record of the SESSION_START event; {@link #create()} gives its builder {@link SessionStartEvent}. */
class SessionStartFactory extends StoredEvent {
    private final String newSessionId;

    SessionStartFactory(SessionStartEvent builder) {
        super(builder);
        this.newSessionId = builder.newSessionId;
    }

    static SessionStartEvent create() {
        return new SessionStartEvent();
    }

    @Override
    protected void addFields(JSONObject jsonObject) throws JSONException {
        jsonObject.put("newSessionId", newSessionId == null ? JSONObject.NULL : newSessionId);
    }
}
