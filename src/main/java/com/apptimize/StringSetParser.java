/*
 * Parses an API response body into a set of strings. The stream is read to the end, decoded with
 * the charset named in messages[1], parsed as a JSON array, and each element is added to a
 * HashSet. A JSON parse failure logs a warning and yields null, while any other failure propagates
 * unchecked.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class StringSetParser extends ApiRequest<Set<String>> {
    final ApiClient owner;

    private static final String[] messages = new String[]{
            decode(""),
            decode(""),
            decode(""),
    };

    /**
     * @noinspection checkstyle:HiddenField
     */
    public StringSetParser(ApiClient outer, String name) {
        // Passes null as the second ApiRequest argument and sets the inherited name and label
        // fields.
        super(outer, null);
        owner = outer;
        this.name = name;
        label = messages[0];
    }

    @Override
    public Set<String> parse(InputStream in) {
        try {
            boolean singlePass = ApiClient.singlePass;
            try {
                JSONArray array = new JSONArray(new String(DataCodec.readAll(in), messages[1]));
                // Duplicates collapse: ["a","b","a"] gives a two-element set, and an empty array
                // gives an empty set rather than null.
                Set<String> output = new HashSet<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        output.add(array.getString(i));
                        // With ApiClient.singlePass set, only the first element is kept.
                        if (singlePass) {
                            break;
                        }
                    }
                }
                return output;
            } catch (JSONException e) {
                ApptimizeLog.logWarning(ApiClient.TAG, messages[2]);
                // Null, unlike an empty set, tells callers that parsing failed.
                return null;
            }
        } catch (Throwable thrown) {
            // Any other throwable from reading or decoding is rethrown unchanged; sneakyThrow's
            // return type only satisfies the throw statement.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Strings are stored XOR-obfuscated and decoded when the class loads.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Characters are XORed with a key chosen by index modulo 5, and the decoded result is
            // interned.
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
