package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A selector path (the root scope, then one selector per view level) and the changes for the views it reaches.
 */
public class PathEntry {
    private static final String KEY_KEYS = "keys";
    private static final String KEY_ITEMS = "items";

    final List<AttributeMap> keys;
    final List<Item> items;

    public PathEntry(List<AttributeMap> keys, List<Item> items) {
        this.keys = keys;
        this.items = items;
    }

    public static PathEntry fromJson(JSONObject json) throws JSONException {
        List<Item> items = new ArrayList<Item>();
        JSONArray jItems = json.getJSONArray(KEY_ITEMS);
        for (int i = 0; i < jItems.length(); i++) {
            items.add(Item.fromJson(jItems.getJSONObject(i)));
        }
        return new PathEntry(AttributeMap.fromJsonArray(json.getJSONArray(KEY_KEYS)), items);
    }

    public JSONObject toJson() throws JSONException {
        JSONArray jItems = new JSONArray();
        for (Item item : items) {
            jItems.put(item.toJson());
        }
        return new JSONObject().put(KEY_KEYS, AttributeMap.toJsonArray(keys)).put(KEY_ITEMS, jItems);
    }

    public static List<PathEntry> fromJsonArray(JSONArray json) throws JSONException {
        List<PathEntry> list = new ArrayList<PathEntry>();
        for (int i = 0; i < json.length(); i++) {
            list.add(fromJson(json.getJSONObject(i)));
        }
        return list;
    }

    public static JSONArray toJsonArray(List<PathEntry> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (PathEntry entry : list) {
            json.put(entry.toJson());
        }
        return json;
    }
}
