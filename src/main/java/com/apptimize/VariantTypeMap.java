/*
 * A JSONObject filled at construction with seven puts, mapping entries of its string table to the
 * integers 0 through 6. A JSONException is logged with the last table entry instead of being
 * thrown, so the map keeps whatever puts already succeeded.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class VariantTypeMap extends JSONObject
{

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // Uses the same XOR scheme with keys 81, 22, 57, 46 and 89 by position modulo 5.
            // Position 3, for example, uses 46.
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 81;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 57;
                        break;
                    case 3:
                        key = 46;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
    }

    VariantTypeMap() {
        super();
        try {
            // Puts run out of index order; lookups depend on the stored numbers, and a later put
            // with an equal key replaces an earlier one.
            this.put(strings[5], 4);
            this.put(strings[3], 1);
            this.put(strings[0], 0);
            this.put(strings[1], 3);
            this.put(strings[2], 2);
            this.put(strings[6], 6);
            this.put(strings[4], 5);
        } catch (JSONException e) {
            ApptimizeLog.logError(LogSource.TAG, strings[7], e);
        }
    }

}
