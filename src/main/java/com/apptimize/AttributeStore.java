/*
 * Read-only lookup interface over a string-keyed map of attribute values.
 */
package com.apptimize;

import java.util.Map;

public interface AttributeStore {
    public Map<String, Object> getAttributes();

    public Object getValue(String key);

    public boolean hasKey(String key);

    public boolean isSet(String key);
}
