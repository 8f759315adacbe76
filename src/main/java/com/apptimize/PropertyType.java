package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored (JSON) type of a view property: its name for the editor and its value class.
 */
public class PropertyType<S> {
    // hidden keys and type name
    private static final String[] strings = { "", "", "", "" };
    private static final String KEY_NAME = strings[0];
    private static final String KEY_TYPE = strings[1];
    private static final String KEY_VALUE = strings[2];

    static boolean enabled;

    public static final PropertyType<Boolean> BOOLEAN = new PropertyType<Boolean>(strings[3], Boolean.class);

    private final String typeName;
    private final Class<S> valueClass;

    public PropertyType(String typeName, Class<S> valueClass) {
        this.typeName = typeName;
        this.valueClass = valueClass;
    }

    public Class<S> getValueClass() {
        return valueClass;
    }

    // Describes the property named key and its type.
    public JSONObject serialize(String key) throws JSONException {
        return new JSONObject().put(KEY_NAME, key).put(KEY_TYPE, typeName);
    }

    public JSONObject toJson(String name, S value) throws JSONException {
        return serialize(name).put(KEY_VALUE, value);
    }

    @Override
    public String toString() {
        return typeName;
    }
}
