/*
 * Keeps eleven configuration fields taken from a ConfigValues and lets later ConfigValues override
 * them one field at a time through merge, which onSettings also reaches when the builder is used
 * as a SettingsListener. A null field in merged values leaves the current value in place, so a
 * partial update changes only what it sets. build creates a new ConfigValues from the current
 * fields.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder implements SettingsListener {

    /**
     * The key under which setMetadataValue stores its value; it is decoded once at class load.
     */
    private static final String metadataKey = decode("");

    private Long startTime;
    private Long endTime;
    private Long maxAge;
    private Long minAge;
    private List<String> allowedKeys;
    private List<String> blockedKeys;
    private List<String> includeTags;
    private List<String> excludeTags;
    private Map<String, String> metadata;
    private List<String> sources;
    private List<String> hosts;

    /**
     * values must be non-null, since every field is read from it directly.
     */
    public ConfigBuilder(ConfigValues values) {
        this.startTime = values.startTime;
        this.endTime = values.endTime;
        this.maxAge = values.maxAge;
        this.minAge = values.minAge;
        this.allowedKeys = values.allowedKeys;
        this.blockedKeys = values.blockedKeys;
        this.includeTags = values.includeTags;
        this.excludeTags = values.excludeTags;
        this.metadata = values.metadata;
        this.sources = values.sources;
        this.hosts = values.hosts;
    }

    public static ConfigBuilder createDefault() {
        return new ConfigBuilder(ConfigValues.defaults());
    }

    public ConfigBuilder merge(ConfigValues values) {
        // A null update leaves every field as it was.
        if (null == values) {
            return this;
        }

        // Each field is replaced only when the update has it set: values with only endTime
        // non-null change endTime and keep the other ten fields.
        if (null != values.startTime) {
            this.startTime = values.startTime;
        }

        if (null != values.endTime) {
            this.endTime = values.endTime;
        }

        if (null != values.maxAge) {
            this.maxAge = values.maxAge;
        }

        if (null != values.minAge) {
            this.minAge = values.minAge;
        }

        if (null != values.allowedKeys) {
            this.allowedKeys = values.allowedKeys;
        }

        if (null != values.blockedKeys) {
            this.blockedKeys = values.blockedKeys;
        }

        if (null != values.includeTags) {
            this.includeTags = values.includeTags;
        }

        if (null != values.excludeTags) {
            this.excludeTags = values.excludeTags;
        }

        if (null != values.metadata) {
            this.metadata = values.metadata;
        }

        if (null != values.sources) {
            this.sources = values.sources;
        }

        if (null != values.hosts) {
            this.hosts = values.hosts;
        }

        return this;
    }

    @Override
    public void onSettings(ConfigValues values) {
        // The builder returned by merge is not needed here, because merge changes this same
        // object.
        merge(values);
    }

    public ConfigBuilder setMetadataValue(String value) {
        if (null != value) {
            // Puts into a new map, so the map the builder held, possibly shared with a
            // ConfigValues, is not modified.
            final HashMap<String, String> meta = new HashMap<String, String>(metadata);
            meta.put(metadataKey, value);
            metadata = meta;
        }
        return this;
    }

    public ConfigValues build() {
        // Can be called repeatedly; each call builds a new ConfigValues from the fields as they
        // are now.
        return new ConfigValues(
                startTime,
                endTime,
                maxAge,
                minAge,
                allowedKeys,
                blockedKeys,
                includeTags,
                excludeTags,
                metadata,
                sources,
                hosts
        );
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // Same cycle of five masks as in the other classes, but with this class's own
            // constants.
            switch (index % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 63;
                    break;
            }
            // Applying the same mask again restores the character.
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }
}
