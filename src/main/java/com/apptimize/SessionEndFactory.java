package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Stored record of the SESSION_END event; {@link #create()} gives its builder {@link SessionEndEvent}. */
class SessionEndFactory extends StoredEvent {
    private final String previousSessionId;

    SessionEndFactory(SessionEndEvent builder) {
        super(builder);
        this.previousSessionId = builder.previousSessionId;
    }

    static SessionEndEvent create() {
        return new SessionEndEvent();
    }

    @Override
    protected void addFields(JSONObject jsonObject) throws JSONException {
        jsonObject.put("previousSessionId", previousSessionId == null ? JSONObject.NULL : previousSessionId);
    }
}
