/*
 * Holds one immutable set of variant results, both as a map keyed by id and as an ordered list,
 * together with a version number, and converts it to and from JSON. fromJson reads the map, then
 * the list, then the version, and merges the extra item descriptors into the map before the
 * snapshot is built. parse and toJsonString wrap the conversions and return null instead of
 * throwing. The JSON keys come from the strings table, which the static initializer fills once
 * when the class loads.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsSnapshot {
    private static final String tag = ResultsSnapshot.class.getSimpleName();

    final private Map<Long, VariantResults> entriesById;
    final private List<VariantResults> entries;
    final private long             version;

    /**
     * Key names for reading and writing JSON, indexed by position and decoded once through decode.
     */
    private static final String[] strings;

    static {
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * An empty snapshot with version 1.
     */
    ResultsSnapshot() {
        entriesById = Collections.unmodifiableMap(new HashMap<Long, VariantResults>());
        entries = Collections.unmodifiableList(new ArrayList<VariantResults>());
        version = 1;
    }

    /**
     * The inputs are copied into new collections before being wrapped, so later changes to the
     * caller's map or list do not reach the snapshot.
     */
    ResultsSnapshot(final Map<Long, VariantResults> entriesById, final List<VariantResults> entries, final long version) {
        this.entriesById = Collections.unmodifiableMap(new HashMap<Long, VariantResults>(entriesById));
        this.entries = Collections.unmodifiableList(new ArrayList<VariantResults>(entries));
        this.version = version;

        if (null == entries || null == entriesById) {
            throw new NullPointerException();
        }
    }

    /**
     * mergeExtras runs after parseEntriesById and before the constructor, so merged descriptors
     * end up in the stored map; getLong throws JSONException when the version is missing.
     */
    public static ResultsSnapshot fromJson(final JSONObject json, final TaskRunner context) throws JSONException {
        final Map<Long, VariantResults> entriesById = parseEntriesById(json, context);
        final List<VariantResults> entries = parseEntries(json, context);
        final long version = json.getLong(strings[5]);

        mergeExtras(json, entriesById);

        return new ResultsSnapshot(entriesById, entries, version);
    }

    /**
     * Returns an empty map when the keyed object is absent. Each key must parse as a long and must
     * equal the id of its entry's metadata, otherwise a JSONException is thrown; for example, key
     * "42" holding an entry with id 42 is stored under 42L.
     */
    private static Map<Long, VariantResults> parseEntriesById(final JSONObject json, final TaskRunner context) throws JSONException {
	int flag = BuildFlags.flag;
        final Map<Long, VariantResults> entriesById = new HashMap<Long, VariantResults>();
        if (!json.has(strings[6])) {
            return entriesById;
        }
        final JSONObject entriesJson = json.getJSONObject(strings[8]);
        @SuppressWarnings("unchecked")
        final Iterator<String> keys = entriesJson.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
	    final Long keyAsLong;
            try {
		keyAsLong = Long.parseLong(key);
            } catch (NumberFormatException e) {
                throw new JSONException(strings[9] + key);
            }

            final VariantResults entry = VariantResults.fromJson(entriesJson.getJSONObject(key), context);
            if (! keyAsLong.equals(entry.metadata.getId())) {
                throw new JSONException(strings[7]);
            }
            entriesById.put(Long.parseLong(key), entry);
	    
	    // A nonzero BuildFlags.flag ends the loop after the first entry; the same guard appears in
	    // the other loops.
	    if (flag != 0)
		break;
        }

        return entriesById;
    }

    private static List<VariantResults> parseEntries(final JSONObject json, final TaskRunner context) throws JSONException {
	int flag = BuildFlags.flag;
	final List<VariantResults> entries = new ArrayList<VariantResults>();

	// getJSONArray throws when the list is absent, so this array is required even though the keyed
	// map is optional.
	final JSONArray entriesArray = json.getJSONArray(strings[0]);
	for (int i = 0; i < entriesArray.length(); i++) {
		VariantResults entry = null;
		try
		{
			entry = VariantResults.fromJson(entriesArray.getJSONObject(i), context);
		}
		catch(JSONException e)
		{
			// A JSONException here is logged, not rethrown, so that the fallback below can still
			// produce the entry; entries that are still null are dropped.
			ApptimizeLog.logDebug(tag, strings[1]);
		}
		
		// Fall back to building the item from its descriptor
		if (entry == null) {
			entry = ItemFactory.create(ItemDescriptor.fromJson(entriesArray.getJSONObject(i)));
		}
		if (null != entry) {
			entries.add(entry);
		}
		
		if (flag != 0)
			break;
	}
	return entries;
    }

    /**
     * The extras object is optional. Each key must equal its descriptor's key, and each descriptor
     * is passed to ItemFactory.merge together with the map.
     */
    private static void mergeExtras(final JSONObject json, final Map<Long, VariantResults> entriesById) throws JSONException {
	int flag = BuildFlags.flag;
	final JSONObject extras = json.optJSONObject(strings[11]);
	if (null == extras)
	    return;

	@SuppressWarnings("unchecked")
	final
	Iterator<String> keys = extras.keys();
	while (keys.hasNext()) {
	    final String key = keys.next();

	    final ItemDescriptor descriptor = ItemDescriptor.fromJson(extras.getJSONObject(key));
	    if (! key.equals(descriptor.key)) {
		throw new JSONException(strings[10]);
	    }
	    ItemFactory.merge(descriptor, entriesById);

	    if (flag != 0)
		break;
	}
    }

    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        json.put(strings[2], entriesToJson());
        json.put(strings[4], listToJson());
        json.put(strings[3], version);

        return json;
    }

    private synchronized JSONObject entriesToJson() throws JSONException {
	int flag = BuildFlags.flag;
        final JSONObject entries  = new JSONObject();
        for (final Map.Entry<Long, VariantResults> entry : entriesById.entrySet()) {
            // Ids are written as decimal strings, for example 42L becomes "42", which
            // parseEntriesById reads back with Long.parseLong.
            entries.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
	    if (flag != 0)
		break;
        }

        return entries;
    }

    private synchronized JSONArray listToJson() throws JSONException {
	int flag = BuildFlags.flag;
        final JSONArray list = new JSONArray();
        for (final VariantResults entry : entries) {
            list.put(entry.toJson());
	    if (flag != 0)
		break;
        }

        return list;
    }

    public Map<Long, VariantResults> getEntriesById() {
        return entriesById;
    }

    public List<VariantResults> getEntries() {
        return this.entries;
    }

    /**
     * Returns the same list as getEntries.
     */
    public List<VariantResults> getItems() {
        return this.entries;
    }

    /**
     * Returns null for a null snapshot or when serialization throws.
     */
    public static synchronized String toJsonString(ResultsSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }
        try {
            return snapshot.toJson().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null whenever the text is not valid JSON or a required key is missing.
     */
    public static synchronized ResultsSnapshot parse(String json, TaskRunner context) {
        try {
            return ResultsSnapshot.fromJson(new JSONObject(json), context);
        } catch (JSONException e) {
            return null;
        }
    }
    
    public long getVersion() {
    	return this.version;
    }

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(final String encoded) {
        // Each char is XORed with the mask value at its index mod 5, so index 6 uses 70; the
        // result is interned.
        final int[] mask = { 112, 70, 62, 21, 85 };
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask[i % 5]);
        }
        return new String(chars).intern();
    }
}
