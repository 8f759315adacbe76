/*
 * Holds the selector levels and the changes of one path and converts them to and from JSON. Lists
 * of entries map to and from JSON arrays element by element, with order kept. The keys and items
 * of each entry are serialized through AttributeMap and Item, so both directions use the same two
 * JSON keys.
 */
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
    // the JSON keys of a path entry
    private static final String[] strings = { "", "" };
    /**
     * Both JSON keys are read once from the string table when the class loads.
     */
    private static final String KEY_KEYS = strings[0];
    private static final String KEY_ITEMS = strings[1];

    final List<AttributeMap> keys;
    final List<Item> items;

    public PathEntry(List<AttributeMap> keys, List<Item> items) {
        this.keys = keys;
        this.items = items;
    }

    /**
     * getJSONArray throws JSONException when either key is missing or is not an array, so a
     * partial entry is never built.
     */
    public static PathEntry fromJson(JSONObject json) throws JSONException {
        return new PathEntry(AttributeMap.fromJsonArray(json.getJSONArray(KEY_KEYS)), Item.fromJsonArray(json.getJSONArray(KEY_ITEMS)));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEY_KEYS, AttributeMap.toJsonArray(keys)).put(KEY_ITEMS, Item.toJsonArray(items));
    }

    /**
     * An empty array gives an empty list. One bad element aborts the whole list with a
     * JSONException.
     */
    public static List<PathEntry> fromJsonArray(JSONArray json) throws JSONException {
        List<PathEntry> list = new ArrayList<PathEntry>();
        for (int i = 0; i < json.length(); i++) {
            list.add(fromJson(json.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Output order matches the list order, so toJsonArray followed by fromJsonArray gives the
     * entries back in the same sequence.
     */
    public static JSONArray toJsonArray(List<PathEntry> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (PathEntry entry : list) {
            json.put(entry.toJson());
        }
        return json;
    }
}
