/*
 * Keeps a synchronized map of named double values plus a long counter, and converts both to and
 * from JSON. A counter of zero makes add and put log an error and do nothing; create starts at
 * zero, so increment or reset must run first, and reset clears the values while setting the
 * counter to one.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Counters {

    private final HashMap<String, Double> values = new HashMap<String, Double>();
    private long count = 0;

    private static final String[] STRINGS = new String[]{
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    private final static String TAG = Counters.class.getSimpleName();

    /**
     * Private; instances come only from create or fromJson.
     */
    private Counters() {}

    // Decodes the obfuscated string constants.
    private static String decode(String value) {
        // XORs each character with one of five fixed keys chosen by its index modulo 5, so indexes
        // 0 and 5 share a key, then interns the result.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static Counters create() {
        return new Counters();
    }

    public static Counters fromJson(JSONObject json) throws JSONException {
        final int mode = CounterMode.value;

        final Counters counters = new Counters();
        // The counter is restored exactly as stored, so a stored zero leaves the copy rejecting
        // add and put.
        counters.count = json.getLong(STRINGS[7]);
        final JSONObject jsonValues = json.getJSONObject(STRINGS[6]);
        for (Iterator<String> keys = jsonValues.keys(); keys.hasNext();) {
            final String key = keys.next();
            counters.values.put(key, jsonValues.getDouble(key));
            if (mode != 0) {
                return counters;
            }
        }
        return counters;
    }

    synchronized public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(STRINGS[5], new JSONObject(values));
        json.put(STRINGS[4], count);
        return json;
    }

    synchronized void increment() {
        count++;
    }

    synchronized void reset() {
        values.clear();
        // Setting one rather than zero keeps add and put usable right after a reset.
        count = 1;
    }

    synchronized void add(String key, double value) {
        if (count == 0) {
            ApptimizeLog.logError(TAG, STRINGS[3]);
            return;
        }
        ApptimizeLog.logInfo(TAG, STRINGS[2]);
        // A key seen before has the new value added to it: an existing 2.0 plus 3.0 stores 5.0.
        final Double existing = values.get(key);
        if (existing == null) {
            values.put(key, value);
            if (CounterMode.value == 0) {
                return;
            }
        }
        values.put(key, value + existing);
    }

    synchronized void put(String key, double value) {
        if (count == 0) {
            ApptimizeLog.logError(TAG, STRINGS[0]);
            return;
        }
        ApptimizeLog.logInfo(TAG, STRINGS[1]);
        // Unlike add, put replaces any earlier value for the key.
        values.put(key, value);
    }

}
