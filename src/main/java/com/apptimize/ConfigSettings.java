/*
 * Holds the id, key and name of one config item and converts them to and from JSON under the keys
 * id, key and name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** What names one config item (a variant's stored results): its id, key and name. */
public class ConfigSettings {
    public static boolean flag;

    private static final String ID = "id";
    private static final String KEY = "key";
    private static final String NAME = "name";

    private final long id;
    private final String key;
    private final String name;

    public ConfigSettings(long id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    /**
     * The id is required: getLong throws JSONException when it is absent or not numeric. A missing
     * key or name becomes null instead.
     */
    public static ConfigSettings fromJson(JSONObject json, TaskRunner taskRunner) throws JSONException {
        return new ConfigSettings(json.getLong(ID), json.optString(KEY, null), json.optString(NAME, null));
    }

    /**
     * A null key or name is put as null, which org.json treats as removing the mapping, so that
     * entry is absent from the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID, id);
        json.put(KEY, key);
        json.put(NAME, name);
        return json;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
