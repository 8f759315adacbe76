/*
 * Builds a JSON object pre-filled with seven integer defaults, keyed by entries from a static
 * string table that is built once when the class loads, before any constructor can read it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultSettings extends JSONObject {
    final SettingsHolder outer;
    private static final String[] keys;

    DefaultSettings(SettingsHolder outer) throws JSONException {
        super();
        this.outer = outer;
        this.put(keys[3], 4);
        // Stores 1 or 0 according to DeviceCompat.isLoadedAndActive() at construction time; every
        // other value is a fixed constant.
        this.put(keys[1], DeviceCompat.isLoadedAndActive()?1:0);
        this.put(keys[5], 2);
        this.put(keys[4], 1);
        this.put(keys[6], 1);
        this.put(keys[0], 2);
        this.put(keys[2], 1);
    }

    static {
        // XOR-decodes the string constants
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[7];

        for(int slot = 0; slot < encoded.length; ++slot) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;

            while (index < chars.length) {
                int key;
                // The key cycles through five values by position: index 7 gives 7 % 5 = 2, so that
                // character is XORed with 15.
                switch(index % 5) {
                    case 0:
                        key = 2;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 83;
                }

                chars[index] = (char)(chars[index] ^ key);
                ++index;
            }

            decoded[slot] = (new String(chars)).intern();
        }

        keys = decoded;
    }
}
