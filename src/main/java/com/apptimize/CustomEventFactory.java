/*
 * Stored record of a custom event, built from a CustomEvent; create() starts a new builder, and
 * addFields writes the name and parameters into the record's JSON.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stored record of an event the app (or the library) tracked by name, with its parameters. */
class CustomEventFactory extends StoredEvent {
    private final String name;
    private final Map<String, Object> parameters;

    CustomEventFactory(CustomEvent builder) {
        super(builder);
        this.name = builder.name;
        this.parameters = builder.parameters;
    }

    static CustomEvent create(RecordType type, EventCategory category, String name, Map<String, Object> parameters) {
        return new CustomEvent(type, category, name, parameters);
    }

    @Override
    protected void addFields(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", name);
        // A null map becomes an empty JSON object, so the parameters key is written every time
        // addFields runs.
        jsonObject.put("parameters", parameters == null ? new JSONObject() : new JSONObject(parameters));
    }
}
