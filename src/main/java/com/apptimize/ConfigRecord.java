package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigRecord extends BaseConfig {
    final private int version;

    protected ConfigRecord(QueueFullEventBuilder<?> builder) {
        super(builder);
        version = builder.getEventCount();
    }

    public static QueueFullEventBuilder<?> createDefault() {
        return new ConfigWrapper(RecordType.VERSION);
    }

    @Override
    protected void addFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("", version);
    }
}
