package com.apptimize;

class ConfigWrapper extends QueueFullEventBuilder<ConfigWrapper> {
    ConfigWrapper(RecordType type) {
        super(type);
    }

    @Override
    protected ConfigWrapper self() {
        return this;
    }
}
