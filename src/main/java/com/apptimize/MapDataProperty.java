/*
 * A data property whose value is the entry under a fixed key in the evaluation context's property
 * map. A lookup of an absent key logs a warning, records MISSING_PROPERTY_KEY on the runner's
 * store and returns null. writeTo stores the key, not the looked-up value, in the JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class MapDataProperty extends DataProperty {
    private TaskRunner sdkContext;
    private String propertyKey;

    public MapDataProperty(String propertyKey, TaskRunner sdkContext) {
        // The null marker goes to the base constructor, which ignores it and chains to the private
        // one.
        super(null);
        this.propertyKey = propertyKey;
        this.sdkContext = sdkContext;
    }

    private static final String[] messages = new String[]{
            decode(""),
            decode("")
    };

    /**
     * The key and runner are kept as they are; there is no cached value to reset.
     */
    @Override
    public void clear() {

    }

    @Override
    public Object getValue(EvalContext context) {
        // The event fires only when the key is absent; a key that is present but mapped to null
        // also returns null and records nothing.
        if (!context.getProperties().containsKey(propertyKey)) {
            ApptimizeLog.logWarning(Condition.TAG, messages[0]);
            sdkContext.getStore().record(EventType.MISSING_PROPERTY_KEY);
        }
        return context.getProperties().get(propertyKey);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(messages[1], propertyKey);
    }

    // Strings are stored XOR-obfuscated and decoded when the class loads.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key picked by its index modulo 5, and the result is
            // interned.
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
