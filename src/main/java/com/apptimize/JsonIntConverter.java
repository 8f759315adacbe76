/*
 * Converts between Number and Integer while accepting only integers that appear among a
 * JSONObject's values, which works like a membership check. toSource passes the Integer through
 * unchanged. toTarget scans every key of the object and returns the int on the first matching
 * value, otherwise it throws a JSONException with a formatted message.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter implementation for Integers in Json data.
 */
public class JsonIntConverter implements Converter<Number, Integer> {

    private JSONObject json;

    // Stored XOR-encoded and decoded at class load.
    private static final String errorFormat;
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorFormat = new String(chars).intern();
    }

    public JsonIntConverter(JSONObject json) {
        this.json = json;
    }

    @Override
    public Number toSource(Integer integer) {
        return integer;
    }

    @Override
    public Integer toTarget(Number number) throws JSONException {
        // Accept the number only if it is one of the object's values.
        Iterator<String> keysIterator = json.keys();
        while(keysIterator.hasNext()) {
            String currentKey = keysIterator.next();
            // getInt coerces each value to int and throws JSONException for a value it can't
            // coerce, which ends the scan before the remaining keys are checked. number.intValue
            // truncates, so 2.7 matches a stored value of 2.
            if (json.getInt(currentKey) == number.intValue()) {
                return number.intValue();
            }
        }

        // Reached only when no value matched, which includes an empty object; the message is
        // formatted with the int and the whole object.
        throw new JSONException(String.format(errorFormat, number.intValue(), json));
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
