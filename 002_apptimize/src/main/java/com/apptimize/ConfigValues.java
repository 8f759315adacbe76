package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings a variant carries: its time window, age bounds, allowed and blocked keys, tags, metadata,
 * sources and hosts. A null field means "not set", so that a {@link ConfigBuilder} keeps its own value.
 */
public class ConfigValues {
    final Long startTime;
    final Long endTime;
    final Long maxAge;
    final Long minAge;
    final List<String> allowedKeys;
    final List<String> blockedKeys;
    final List<String> includeTags;
    final List<String> excludeTags;
    final Map<String, String> metadata;
    final List<String> sources;
    final List<String> hosts;

    public ConfigValues(Long startTime, Long endTime, Long maxAge, Long minAge,
                        List<String> allowedKeys, List<String> blockedKeys,
                        List<String> includeTags, List<String> excludeTags,
                        Map<String, String> metadata, List<String> sources, List<String> hosts) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxAge = maxAge;
        this.minAge = minAge;
        this.allowedKeys = allowedKeys;
        this.blockedKeys = blockedKeys;
        this.includeTags = includeTags;
        this.excludeTags = excludeTags;
        this.metadata = metadata;
        this.sources = sources;
        this.hosts = hosts;
    }

    /** No time window or age bound, and empty lists and metadata. */
    public static ConfigValues defaults() {
        return new ConfigValues(null, null, null, null,
                new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>(),
                new HashMap<String, String>(), new ArrayList<String>(), new ArrayList<String>());
    }
}
