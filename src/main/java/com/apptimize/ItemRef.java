package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of a {@link GroupNode}: the name of an item the group holds.
 */
public class ItemRef {
    private static final String KEY_NAME = "name";

    private final String name;

    private ItemRef(String name) {
        this.name = name;
    }

    static ItemRef fromJson(JSONObject json) throws JSONException {
        return new ItemRef(json.getString(KEY_NAME));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_NAME, name);
        return json;
    }

    public String getName() {
        return name;
    }
}
