/*
 * Carries a variant's settings as nullable fields and converts them to and from JSON. KEYS lists
 * the JSON names in the same order as the constructor's parameters, and both fromJson and toJson
 * index into it by position.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings a variant carries: its time window, age bounds, allowed and blocked keys, tags, metadata,
 * sources and hosts. A null field means "not set", so that a {@link ConfigBuilder} keeps its own value.
 */
public class ConfigValues {
    final Long startTime;
    final Long endTime;
    final Long maxAge;
    final Long minAge;
    final List<String> allowedKeys;
    final List<String> blockedKeys;
    final List<String> includeTags;
    final List<String> excludeTags;
    final Map<String, String> metadata;
    final List<String> sources;
    final List<String> hosts;

    public ConfigValues(Long startTime, Long endTime, Long maxAge, Long minAge,
                        List<String> allowedKeys, List<String> blockedKeys,
                        List<String> includeTags, List<String> excludeTags,
                        Map<String, String> metadata, List<String> sources, List<String> hosts) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxAge = maxAge;
        this.minAge = minAge;
        this.allowedKeys = allowedKeys;
        this.blockedKeys = blockedKeys;
        this.includeTags = includeTags;
        this.excludeTags = excludeTags;
        this.metadata = metadata;
        this.sources = sources;
        this.hosts = hosts;
    }

    /** No time window or age bound, and empty lists and metadata. */
    public static ConfigValues defaults() {
        return new ConfigValues(null, null, null, null,
                new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>(),
                new HashMap<String, String>(), new ArrayList<String>(), new ArrayList<String>());
    }

    /**
     * The order must match the fields: fromJson reads by index (8 is metadata, 10 is hosts), and
     * toJson pairs each key with the value at the same position. Inserting a key here shifts every
     * index.
     */
    private static final String[] KEYS = {"startTime", "endTime", "maxAge", "minAge", "allowedKeys",
            "blockedKeys", "includeTags", "excludeTags", "metadata", "sources", "hosts"};

    /** Reads the settings a targeted experiment carries; a missing key stays null (not set). */
    public static ConfigValues fromJson(JSONObject json) throws JSONException {
        Map<String, String> metadata = null;
        // A metadata object that is present becomes a map of its entries, each read with
        // getString; a missing one stays null.
        JSONObject metadataJson = json.optJSONObject(KEYS[8]);
        if (metadataJson != null) {
            metadata = new HashMap<String, String>();
            Iterator<String> names = metadataJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                metadata.put(name, metadataJson.getString(name));
            }
        }
        // Each missing number or list stays null rather than taking the empty lists that
        // defaults() supplies.
        return new ConfigValues(optLong(json, KEYS[0]), optLong(json, KEYS[1]), optLong(json, KEYS[2]),
                optLong(json, KEYS[3]), optList(json, KEYS[4]), optList(json, KEYS[5]), optList(json, KEYS[6]),
                optList(json, KEYS[7]), metadata, optList(json, KEYS[9]), optList(json, KEYS[10]));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // These values must stay in KEYS order, since the loop pairs them by index.
        Object[] values = {startTime, endTime, maxAge, minAge, allowedKeys, blockedKeys, includeTags, excludeTags,
                metadata, sources, hosts};
        for (int i = 0; i < KEYS.length; i++) {
            // Lists become arrays, the map becomes an object, and the Long bounds go in as they
            // are. Null fields are skipped, so a round trip keeps them unset.
            if (values[i] instanceof List) {
                json.put(KEYS[i], new JSONArray((List<?>) values[i]));
            } else if (values[i] instanceof Map) {
                json.put(KEYS[i], new JSONObject((Map<?, ?>) values[i]));
            } else if (values[i] != null) {
                json.put(KEYS[i], values[i]);
            }
        }
        return json;
    }

    private static Long optLong(JSONObject json, String key) throws JSONException {
        // has is checked first so that an absent key gives null; a present value that can't be
        // read as a number makes getLong throw.
        return json.has(key) ? json.getLong(key) : null;
    }

    private static List<String> optList(JSONObject json, String key) throws JSONException {
        // optJSONArray gives null both for a missing key and for a value that is not an array, so
        // either case yields an unset list.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is read with getString, so a failing element fails the whole read.
            list.add(array.getString(i));
        }
        return list;
    }
}
