package com.apptimize;

import org.json.JSONException;

/**
 * A value that an {@link AppSettingsCache} saves under its cache key and loads back.
 */
interface SettingListener<T> {
    String getCacheKey();

    /** Whether the stored value is to be removed at the next save. */
    boolean shouldRemove();

    T getValue() throws JSONException;

    void setValue(T value);
}
