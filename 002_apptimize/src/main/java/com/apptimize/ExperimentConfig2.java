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

public class ExperimentConfig2
{
    private static final String TAG = ExperimentConfig2.class.getSimpleName();
    private static final String[] keys;
    private final long                 version;
    private final List<Experiment2> items;
    private final Map<Long, Experiment2> entriesById;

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
        return new String(chars).intern();
    }

    ExperimentConfig2()
    {
        this.entriesById = Collections.unmodifiableMap(new HashMap<Long, Experiment2>());
        this.items = Collections.unmodifiableList(new ArrayList<Experiment2>());
        this.version = 1;
    }

    ExperimentConfig2(Map<Long, Experiment2> entryMap, List<Experiment2> list, long jsonVersion)
    {
        this.entriesById = Collections.unmodifiableMap(new HashMap<>(entryMap));
        this.items = Collections.unmodifiableList(new ArrayList<>(list));
        this.version = jsonVersion;
    }

    public Map<Long, Experiment2> getEntriesById()
    {
        return entriesById;
    }

    public static ExperimentConfig2 fromJson(JSONObject json, TaskRunner sdkContext) throws JSONException
    {
        Map<Long, Experiment2> entriesById = parseEntries(json, sdkContext);

        List<Experiment2> items = parseItems(json, sdkContext);

        long version = json.getLong(keys[8]);

        return new ExperimentConfig2(entriesById, items, version);
    }

    private static Map<Long, Experiment2> parseEntries(JSONObject json, TaskRunner sdkContext) throws JSONException
    {
        Map<Long, Experiment2> entriesById = new HashMap<>();
        JSONObject entries = json.getJSONObject(keys[5]);
        Iterator<String> entryKeys = entries.keys();
        while (entryKeys.hasNext())
        {
            String key = entryKeys.next();
            Long idKey;
            try
            {
                idKey = Long.parseLong(key); 
            }
            catch (NumberFormatException e) 
            {
                throw new JSONException(keys[4] + key);
            }

            Experiment2 entry = Experiment2.fromJson(entries.getJSONObject(key), sdkContext);
            if (!idKey.equals(entry.metadata.getId())) 
                throw new JSONException(keys[3]);
            
            entriesById.put(Long.parseLong(key), entry);
        }
        return entriesById;
    }

    private static List<Experiment2> parseItems(JSONObject json, TaskRunner sdkContext) throws JSONException
    {
        List<Experiment2> items = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray(keys[7]);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            Experiment2 item = null;
            try
            {
                item = Experiment2.fromJson(jsonArray.getJSONObject(i), sdkContext);
            }
            catch (JSONException e)
            {
                ApptimizeLog.logDebug(TAG, keys[6]);
            }
            if (item == null) 
                item = ItemFactory.create(ItemDescriptor.fromJson(jsonArray.getJSONObject(i)));
            
            if (item != null) 
                items.add(item);
            
        }
        return items;
    }

    public static synchronized String toJsonString(ExperimentConfig2 experimentConfig)
    {
        if (experimentConfig == null) 
            return null;

        try
        {
            return experimentConfig.toJson().toString();
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    public static synchronized ExperimentConfig2 parse(String json, TaskRunner sdkContext)
    {
        try
        {
            return ExperimentConfig2.fromJson(new JSONObject(json), sdkContext);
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

        for (Map.Entry<Long, Experiment2> entry : entriesById.entrySet())
        {
            entriesJson.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        return entriesJson;
    }

    private synchronized JSONArray itemsToJson() throws JSONException
    {
        JSONArray array = new JSONArray();
        for (Experiment2 e : items)
        {
            array.put(e.toJson());
        }
        return array;
    }

    public List<Experiment2> getItems()
    {
        return items;
    }

    public long getVersion()
    {
        return version;
    }
}
