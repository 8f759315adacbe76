/*
 * Bundles a key, config settings and a filter set, all three required. fromJson reads them from
 * JSON under three key names that come from a table decoded once, when the class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A container for the app configuration data
 */
public class ItemDescriptor {
    public final FilterSet rules;
    public final ConfigSettings settings;
    public final String key;
    private static final String[] MESSAGES;

    static {
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a mask chosen by its position modulo 5, so the masks repeat
        // every five characters.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }

    public ItemDescriptor(String key, ConfigSettings settings, FilterSet rules) {
        // Any null part fails at once with a NullPointerException, so every descriptor that is
        // built has all three parts.
        if (key == null || settings == null || rules == null) {
            throw new NullPointerException();
        }

        this.key = key;
        this.settings = settings;
        this.rules = rules;
    }

    public static ItemDescriptor fromJson(JSONObject json) throws JSONException {
        boolean previous = ConfigSettings.flag;
        // Any missing entry throws JSONException before a descriptor is built.
        String key = json.getString(MESSAGES[2]);

        FilterSet rules = FilterSet.fromJson(json.getJSONObject(MESSAGES[0]), null);
        ConfigSettings settings = ConfigSettings.fromJson(json.getJSONObject(MESSAGES[1]), null);

        ItemDescriptor descriptor = new ItemDescriptor(key, settings, rules);
        // When SdkTask.flag is zero, ConfigSettings.flag stays as it was; otherwise it is set to
        // the opposite of the value read on entry.
        if (SdkTask.flag == 0) return descriptor;

        ConfigSettings.flag = !previous;
        return descriptor;
    }

}
