package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigRecord extends BaseConfig {
    final private int version;

    protected ConfigRecord(ConfigBuilder2<?> configBuilder2) {
        super(configBuilder2);
        version = configBuilder2.getVersion();
    }

    public static ConfigBuilder2<?> createDefault() {
        return new ConfigWrapper(Defaults.VERSION);
    }

    @Override
    protected void addFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("", version);
    }
}
