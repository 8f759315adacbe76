/*
 * Parses and writes a metadata group of type 3. fromJson reads an optional order and an optional
 * item array into ItemRefs, and toJson writes the type, order and items back. getTags reports the
 * item names. The item list is copied and made read-only when the group is built, so neither the
 * caller's list nor callers of getItems can change it afterwards.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata root of type 3: a group that names the items (experiments) it holds.
 */
public class GroupNode extends MetadataRoot {
    private static final String KEY_TYPE = "type";
    private static final String KEY_ORDER = "order";
    private static final String KEY_ITEMS = "items";
    private static final int TYPE = 3;

    private final int order;
    private final List<ItemRef> items;

    private GroupNode(int order, List<ItemRef> items) {
        this.order = order;
        // Copying before wrapping means later changes to the list passed in don't show through
        // this group.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    public static GroupNode fromJson(JSONObject json, TaskRunner context) throws JSONException {
        List<ItemRef> items = new ArrayList<>();
        JSONArray itemsJson = json.optJSONArray(KEY_ITEMS);
        // A missing or non-array items key gives a group with no items rather than an error; an
        // entry without a name still throws from ItemRef.fromJson.
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); i++) {
                items.add(ItemRef.fromJson(itemsJson.getJSONObject(i)));
            }
        }
        // Order defaults to -1 when absent, e.g. {"items":[]} gives a group with order -1 and no
        // items.
        return new GroupNode(json.optInt(KEY_ORDER, -1), items);
    }

    @Override
    protected JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_TYPE, TYPE);
            json.put(KEY_ORDER, order);
            JSONArray itemsJson = new JSONArray();
            for (ItemRef item : items) {
                itemsJson.put(item.toJson());
            }
            json.put(KEY_ITEMS, itemsJson);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<ItemRef> getItems() {
        return items;
    }

    /**
     * @return the names of the items in the group
     */
    @Override
    public List<String> getTags() {
        // Built fresh on each call in item order, so duplicate names stay and callers may change
        // the returned list.
        List<String> names = new ArrayList<>();
        for (ItemRef item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * A group carries no paths of its own.
     */
    @Override
    public List<PathEntry> getActions() {
        return Collections.emptyList();
    }

    @Override
    public int getOrder() {
        return order;
    }
}
