package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One change of a path entry; its event is posted when the entry matches a view.
 */
public class Item {
    static final String KEY_EVENT = "event";
    static final String KEY_NAME = "key";
    static final String KEY_VALUE = "value";
    static final String KEY_TRIGGER = "trigger";

    private final JSONObject event;

    public Item(JSONObject event) {
        this.event = event;
    }

    public JSONObject getEvent() {
        return event;
    }

    public static Item fromJson(JSONObject json) throws JSONException {
        JSONObject event = json.optJSONObject(KEY_EVENT);
        if (json.has(KEY_TRIGGER)) {
            return new LayoutItem(event, json.getString(KEY_TRIGGER));
        }
        if (json.has(KEY_NAME)) {
            return new Attribute(event, json.getString(KEY_NAME), JsonUtils.unwrapJson(json.opt(KEY_VALUE)));
        }
        return new Item(event);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (event != null) {
            json.put(KEY_EVENT, event);
        }
        return json;
    }
}
