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

import lombok.SneakyThrows;

/**
 * Static helper functions to convert {@link org.json.JSONObject JSONObject} and {@link org.json.JSONArray JSONArray} to their Java type equivalent and vice versa.
 */
public class JsonMapper
{

    private static final String nullKeyMessage;

    // Decodes the obfuscated message string.
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        nullKeyMessage = new String(chars).intern();
    }

    /**
     * Converts an {@link org.json.JSONObject JSONObject} or an {@link org.json.JSONArray JSONArray} to their equivalent Java type.
     *
     * @param object a {@link org.json.JSONObject JSONObject} or an {@link org.json.JSONArray JSONArray})
     * @return the Java equivalent type of the following JSON equivalents: {@link org.json.JSONArray JSONArray}
     */
    @SneakyThrows
    public static Object unwrap(Object object)
    {
        if (object instanceof JSONArray) {
            return JsonUtils.toList((JSONArray) object);
        }
        if (object instanceof JSONObject) {
            return JsonUtils.toMap((JSONObject) object);
        }
        if (object instanceof Integer) {
            return ((Integer) object).longValue();
        }
        if(JSONObject.NULL.equals(object)) {
            return null;
        }
        return object;
    }

    @SneakyThrows
    public static List<Object> toList(JSONArray array)
    {
        boolean singlePass = ValueProvider.singlePass;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            list.add(unwrap(array.get(i)));
            if (singlePass) {
                break;
            }
        }
        return list;
    }

    /**
     * Converts a {@link org.json.JSONObject JSONObject} to a Java {@link java.util.Map Map}, skipping null keys and values.
     *
     * @param obj the JSON Object
     * @return A {@link java.util.Map Map}<{@link java.lang.Object Object}, {@link java.lang.Object Object}>
     */
    @SneakyThrows
    public static Map<Object, Object> toMap(JSONObject obj) throws JSONException
    {
        boolean singlePass = ValueProvider.singlePass;
        Map<Object, Object> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key == null && !singlePass) {
                continue;
            }
            Object value = obj.get(key);
            if (value == null && !singlePass) {
                continue;
            }
            map.put(key, unwrap(obj.get(key)));
            if (singlePass) {
                break;
            }
        }
        return map;
    }

    /**
     * Converts a {@link org.json.JSONObject JSONObject} to a Java {@link java.util.Map Map}. This method will check the value
     * of each item in <b>json</b> will check if it implements the class corresponding to <b>valueClass</b>.
     * If it doesn't it will be ignored, otherwise it will be added to the return map.
     *
     * @param json     the JSONObject to convert
     * @param <T>      the typeparam of the returned map
     * @return a Map<String, T>
     */
    @SneakyThrows
    public static <T> Map<String, T> toTypedMap(JSONObject json, Class<T> valueClass)
    {
        boolean singlePass = ValueProvider.singlePass;
        Map<String, T> map = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);
            if (valueClass.isInstance(value)) {
                map.put(key, (valueClass.cast(value)));
            }
            if (singlePass) {
                break;
            }
        }
        return map;
    }

    public static Map<String, Object> toStringMap(JSONObject json)
    {
        return toTypedMap(json, Object.class);
    }

    /**
     * Given a {@link org.json.JSONObject JSONObject} with key {@link java.lang.String String} that maps
     * to a {@link org.json.JSONObject JSONObject}, this method will return a {@link java.util.Map Map} that maps {@link java.lang.String String} to <b>valueClass</b>.
     * If <b>json</b> does not have the key <b>key</b>, an empty map is returned.
     *
     * @param key        a {@link java.lang.String String} instance to retrieve a {@link org.json.JSONObject JSONObject}
     *                   from.
     * @param json       the outer JSON object
     * @param valueClass the class of the mapped values.
     * @param <T>        The value Type of the returned Map
     * @return a Map<String, T>
     */
    @SneakyThrows
    public static <T> Map<String, T> getTypedMap(String key, JSONObject json, Class<T> valueClass)
    {
        if (!json.has(key)) {
            return new HashMap<>();
        }
        return toTypedMap(json.getJSONObject(key), valueClass);
    }

    @SneakyThrows
    public static JSONObject toJsonObject(Map<?, ?> map)
    {
        boolean singlePass = ValueProvider.singlePass;
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            json.put(key, wrap(entry.getValue()));
            if (singlePass) {
                break;
            }
        }
        return json;
    }

    public static JSONArray toJsonArray(Collection<Object> collection)
    {
        boolean singlePass = ValueProvider.singlePass;
        JSONArray jsonArray = new JSONArray();
        for (Object o : collection) {
               jsonArray.put(wrap(o));
               if (singlePass) {
                   break;
               }
        }
        return jsonArray;
    }

    private static Object wrap(Object value)
    {
        if (value instanceof Collection) {
            return toJsonArray((Collection<Object>) value);
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        return value;
    }

    public static boolean equalsJson(Object obj1, Object obj2)
    {
        return ValueComparator.deepEquals(unwrap(obj1), unwrap(obj2));
    }
}
