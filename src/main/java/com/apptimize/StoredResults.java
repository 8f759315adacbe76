/*
 * Holds one versioned snapshot of variant results in two forms: a map keyed by id and an ordered
 * list. Both are copied and made read-only when the object is built. fromJson reads the id-keyed
 * entries object, then the item array, then the version. parse and toJsonString wrap the JSON
 * conversion and return null on any JSONException. toJson writes the map, the list and the version
 * back out under names from the static key table, which decode fills once at class load.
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

public class StoredResults
{
    /**
     * Log tag for the debug message that parseItems writes when an item falls back.
     */
    private static final String TAG = StoredResults.class.getSimpleName();
    /**
     * Filled by the static block before any method runs. The parse path reads indices 3 to 8 and
     * toJson writes indices 0 to 2.
     */
    private static final String[] keys;
    private final long                 version;
    private final List<VariantResults> items;
    private final Map<Long, VariantResults> entriesById;

    static
    {
        keys = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked)
    {
        // Masks a copy of the characters in place, position by position. Since i % 5 cycles
        // through the five cases, positions 0, 5 and 10 share one mask.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interned, so equal decoded keys share one String instance.
        return new String(chars).intern();
    }

    StoredResults()
    {
        // An empty snapshot at version 1, with a read-only empty map and list.
        this.entriesById = Collections.unmodifiableMap(new HashMap<Long, VariantResults>());
        this.items = Collections.unmodifiableList(new ArrayList<VariantResults>());
        this.version = 1;
    }

    StoredResults(Map<Long, VariantResults> entryMap, List<VariantResults> list, long jsonVersion)
    {
        // Copies before wrapping, so later changes to the caller's map or list never reach this
        // snapshot, and the getters can hand out the fields as they are.
        this.entriesById = Collections.unmodifiableMap(new HashMap<>(entryMap));
        this.items = Collections.unmodifiableList(new ArrayList<>(list));
        this.version = jsonVersion;
    }

    /**
     * Returns the read-only view, so a caller's put fails with UnsupportedOperationException.
     */
    public Map<Long, VariantResults> getEntriesById()
    {
        return entriesById;
    }

    public static StoredResults fromJson(JSONObject json, TaskRunner sdkContext) throws JSONException
    {
        // Order is entries, then items, then version. The first JSONException aborts the whole
        // call, and no partial snapshot is returned.
        Map<Long, VariantResults> entriesById = parseEntries(json, sdkContext);

        List<VariantResults> items = parseItems(json, sdkContext);

        long version = json.getLong(keys[8]);

        return new StoredResults(entriesById, items, version);
    }

    private static Map<Long, VariantResults> parseEntries(JSONObject json, TaskRunner sdkContext) throws JSONException
    {
        Map<Long, VariantResults> entriesById = new HashMap<>();
        JSONObject entries = json.getJSONObject(keys[5]);
        Iterator<String> entryKeys = entries.keys();
        while (entryKeys.hasNext())
        {
            String key = entryKeys.next();
            Long idKey;
            try
            {
                // Each key must be a decimal long: "42" is accepted, while "abc" throws a
                // JSONException whose message is keys[4] followed by the key.
                idKey = Long.parseLong(key); 
            }
            catch (NumberFormatException e) 
            {
                throw new JSONException(keys[4] + key);
            }

            VariantResults entry = VariantResults.fromJson(entries.getJSONObject(key), sdkContext);
            // The key must match the entry's own metadata id. Under key "42", an entry with id 42
            // is stored and one with id 43 throws.
            if (!idKey.equals(entry.metadata.getId())) 
                throw new JSONException(keys[3]);
            
            entriesById.put(Long.parseLong(key), entry);
        }
        return entriesById;
    }

    private static List<VariantResults> parseItems(JSONObject json, TaskRunner sdkContext) throws JSONException
    {
        List<VariantResults> items = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray(keys[7]);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            VariantResults item = null;
            try
            {
                // A JSONException here is logged at debug level and swallowed. That leaves item
                // null, so the fallback below runs.
                item = VariantResults.fromJson(jsonArray.getJSONObject(i), sdkContext);
            }
            catch (JSONException e)
            {
                ApptimizeLog.logDebug(TAG, keys[6]);
            }
            if (item == null) 
                item = ItemFactory.create(ItemDescriptor.fromJson(jsonArray.getJSONObject(i)));
            
            // Elements the fallback cannot build either are dropped, so the list can be shorter
            // than the array.
            if (item != null) 
                items.add(item);
            
        }
        return items;
    }

    /**
     * Locks on the class. Null input and a failed conversion both give null, so a caller cannot
     * tell them apart.
     */
    public static synchronized String toJsonString(StoredResults results)
    {
        if (results == null) 
            return null;

        try
        {
            return results.toJson().toString();
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    /**
     * Malformed text or a missing required key gives null instead of an exception.
     */
    public static synchronized StoredResults parse(String json, TaskRunner sdkContext)
    {
        try
        {
            return StoredResults.fromJson(new JSONObject(json), sdkContext);
        }
        catch (JSONException e)
        {
            return null;
        }

    }

    public synchronized JSONObject toJson() throws JSONException
    {
        JSONObject result = new JSONObject();

        result.put(keys[1], entriesToJson());

        result.put(keys[2], itemsToJson());

        result.put(keys[0], version);

        return result;
    }

    private synchronized JSONObject entriesToJson() throws JSONException
    {
        JSONObject entriesJson = new JSONObject();

        for (Map.Entry<Long, VariantResults> entry : entriesById.entrySet())
        {
            // Long keys become decimal strings, so 42 is written as "42".
            entriesJson.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        return entriesJson;
    }

    private synchronized JSONArray itemsToJson() throws JSONException
    {
        JSONArray array = new JSONArray();
        for (VariantResults e : items)
        {
            array.put(e.toJson());
        }
        return array;
    }

    public List<VariantResults> getItems()
    {
        return items;
    }

    public long getVersion()
    {
        return version;
    }
}
