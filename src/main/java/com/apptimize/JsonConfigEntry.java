/*
 * Config entry that holds a JSONObject, reports a fixed name decoded once at class load, and does
 * nothing when parsed.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Entry that holds an arbitrary JSON object; parsing does nothing.
 */
public class JsonConfigEntry extends TargetedEntry {
    // Stored XOR-encoded and decoded at class load.
    private static final String name;
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        name = new String(chars).intern();
    }
    private final JSONObject data;

    private JsonConfigEntry(final JSONObject data) {
        // Built with the empty filter set and the default rule set, so it carries no targeting of
        // its own, and the private constructor can be called only from inside this class.
        super(FilterSet.EMPTY, RuleSet.DEFAULT);
        this.data = data;
    }

    @Override
    protected void onParse(final JSONObject data) {
        // blank
    }

    @Override
    public String getName() {
        return name;
    }
}
