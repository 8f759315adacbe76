/*
 * Holds one item of a path entry as its event object and builds items from JSON. fromJson picks a
 * LayoutItem, an Attribute or a plain Item from the keys present, and toJson writes back only the
 * event.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One change of a path entry; its event is posted when the entry matches a view.
 */
public class Item {
    // the JSON keys of an item
    private static final String[] strings = { "", "", "", "" };
    static final String KEY_EVENT = strings[0];
    static final String KEY_NAME = strings[1];
    static final String KEY_VALUE = strings[2];
    static final String KEY_TRIGGER = strings[3];

    private final JSONObject event;

    public Item(JSONObject event) {
        this.event = event;
    }

    public JSONObject getEvent() {
        return event;
    }

    public static Item fromJson(JSONObject json) throws JSONException {
        // The event may be absent, which leaves it null; toJson then omits the key.
        JSONObject event = json.optJSONObject(KEY_EVENT);
        // The trigger key is checked first, so an object with both a trigger and a name becomes a
        // LayoutItem.
        if (json.has(KEY_TRIGGER)) {
            return new LayoutItem(event, json.getString(KEY_TRIGGER));
        }
        if (json.has(KEY_NAME)) {
            // The value is unwrapped from org.json types into lists, maps and longs; a missing
            // value becomes null.
            return new Attribute(event, json.getString(KEY_NAME), JsonUtils.unwrapJson(json.opt(KEY_VALUE)));
        }
        return new Item(event);
    }

    public static List<Item> fromJsonArray(JSONArray json) throws JSONException {
        List<Item> list = new ArrayList<Item>();
        for (int i = 0; i < json.length(); i++) {
            list.add(fromJson(json.getJSONObject(i)));
        }
        return list;
    }

    public static JSONArray toJsonArray(List<Item> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Item item : list) {
            json.put(item.toJson());
        }
        return json;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (event != null) {
            json.put(KEY_EVENT, event);
        }
        return json;
    }
}
