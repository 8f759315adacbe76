/*
 * Converts between org.json values and plain Java collections. unwrapJson, toList and toMap turn
 * arrays into lists, objects into maps and Integers into Longs, while toJsonObject and toJsonArray
 * go the other way through wrapJson; both directions recurse into nested values. Each loop reads
 * LoopControl.breakEarly once on entry and, when it is nonzero, stops after the first element. The
 * null-key message is decoded in the static block when the class loads.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Set once by the static block and used only by toJsonObject.
     */
    private static final String nullKeyMessage;

    public JsonUtils() {
    }

    /**
     * Dispatches on the runtime type; nested arrays and objects go through toList and toMap, so a
     * JSON tree comes back as nested lists and maps.
     */
    public static Object unwrapJson(Object value) throws JSONException {
        if(value instanceof JSONArray) {
            return toList((JSONArray)value);
        } else if(value instanceof JSONObject) {
            return toMap((JSONObject)value);
        } else if(value instanceof Integer) {
            // An Integer 5 comes back as 5L, so it matches a Long 5.
            return Long.valueOf(((Integer)value).longValue());
        } else {
            // Both JSONObject.NULL and a plain null come back as null.
            if(JSONObject.NULL.equals(value)) {
                value = null;
            }

            return value;
        }
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        int breakEarly = LoopControl.breakEarly;
        ArrayList result = new ArrayList();

        for(int i = 0; i < array.length(); ++i) {
            result.add(unwrapJson(array.get(i)));
            // With breakEarly nonzero only the first element is converted, e.g. [1,2,3] gives
            // [1L].
            if(breakEarly != 0) {
                break;
            }
        }

        return result;
    }

    public static Map<Object, Object> toMap(JSONObject object) throws JSONException {
        int breakEarly = LoopControl.breakEarly;
        HashMap result = new HashMap();
        Iterator keys = object.keys();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            // With breakEarly zero, null keys and null values are skipped; with it nonzero they
            // are kept and the loop ends after the first entry.
            if(key == null && breakEarly == 0) {
                continue;
            }

            if(object.get(key) == null && breakEarly == 0) {
                continue;
            }

            result.put(key, unwrapJson(object.get(key)));
            if(breakEarly != 0) {
                break;
            }
        }

        return result;
    }

    public static Map<String, Object> toStringObjectMap(JSONObject object) throws JSONException {
        return toTypedMap(object, Object.class);
    }

    public static <T> Map<String, T> toTypedMap(JSONObject object, Class<T> type) throws JSONException {
        int breakEarly = LoopControl.breakEarly;
        HashMap result = new HashMap();
        Iterator keys = object.keys();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            Object value = object.get(key);
            // Values not of the requested type are dropped, e.g. asking for String from
            // {"a":"x","b":2} keeps only a. Values are not unwrapped, so nested JSONObjects stay
            // as they are.
            if(type.isInstance(value)) {
                result.put(key, type.cast(value));
            }

            if(breakEarly != 0) {
                break;
            }
        }

        return result;
    }

    public static <T> Map<String, T> getTypedMap(String key, JSONObject object, Class<T> type) throws JSONException {
        // A missing key gives an empty map; a key that is present but holds no object throws
        // JSONException from getJSONObject.
        return !object.has(key)?new HashMap():toTypedMap(object.getJSONObject(key), type);
    }

    public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        int breakEarly = LoopControl.breakEarly;
        JSONObject object = new JSONObject();
        Iterator entries = map.entrySet().iterator();

        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            String key = (String)entry.getKey();
            // Keys are cast to String, so a non-String key fails with ClassCastException before
            // this check.
            if(key == null) {
                throw new NullPointerException(nullKeyMessage);
            }

            object.put(key, wrapJson(entry.getValue()));
            if(breakEarly != 0) {
                break;
            }
        }

        return object;
    }

    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        int breakEarly = LoopControl.breakEarly;
        JSONArray array = new JSONArray();
        Iterator elements = collection.iterator();

        while(elements.hasNext()) {
            Object element = elements.next();
            array.put(wrapJson(element));
            if(breakEarly != 0) {
                break;
            }
        }

        return array;
    }

    /**
     * Collections and maps are converted recursively; anything else is handed to org.json as it
     * is.
     */
    private static Object wrapJson(Object object) throws JSONException {
        if(object instanceof Collection) {
            return toJsonArray((Collection)object);
        } else if(object instanceof Map) {
            return toJsonObject((Map)object);
        } else {
            return object;
        }
    }

    public static boolean jsonEquals(Object v1, Object v2) throws JSONException {
        return ValueComparator.deepEquals(unwrapJson(v1), unwrapJson(v2));
    }

    static {
        // XOR-decodes the string constant
        char[] chars = "".toCharArray();
        int index = 0;

        while (index < chars.length) {
            int key;
            // The mask cycles through five values by index modulo 5.
            switch(index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 71;
            }

            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }

        nullKeyMessage = (new String(chars)).intern();
    }
}
