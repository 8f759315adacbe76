package com.apptimize;

import java.util.List;

/**
 * What {@link ObjectCache} keeps for a key: its root tracker and its list of scope selectors.
 */
class CacheEntry {
    private ViewExperiment value;
    private List<AttributeMap> list;

    static CacheEntry of(ViewExperiment value) {
        CacheEntry entry = new CacheEntry();
        entry.value = value;
        return entry;
    }

    static CacheEntry of(List<AttributeMap> list) {
        CacheEntry entry = new CacheEntry();
        entry.list = list;
        return entry;
    }

    ViewExperiment getValue() {
        return value;
    }

    List<AttributeMap> getList() {
        return list;
    }

    void setValue(ViewExperiment value) {
        this.value = value;
    }

    void setList(List<AttributeMap> list) {
        this.list = list;
    }
}
