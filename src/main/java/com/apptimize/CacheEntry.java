package com.apptimize;

import java.util.List;

/**
 * What {@link ObjectCache} keeps for a key: its root tracker and its list of scope selectors.
 */
class CacheEntry {
    private ViewTreeRoot value;
    private List<AttributeMap> list;

    static CacheEntry of(ViewTreeRoot value) {
        CacheEntry entry = new CacheEntry();
        entry.value = value;
        return entry;
    }

    static CacheEntry of(List<AttributeMap> list) {
        CacheEntry entry = new CacheEntry();
        entry.list = list;
        return entry;
    }

    ViewTreeRoot getValue() {
        return value;
    }

    List<AttributeMap> getList() {
        return list;
    }

    void setValue(ViewTreeRoot value) {
        this.value = value;
    }

    void setList(List<AttributeMap> list) {
        this.list = list;
    }
}
