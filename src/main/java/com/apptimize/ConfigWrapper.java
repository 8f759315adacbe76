package com.apptimize;

class ConfigWrapper extends QueueFullEventBuilder<ConfigWrapper> {
    ConfigWrapper(Defaults type) {
        super(type);
    }

    @Override
    protected ConfigWrapper self() {
        return this;
    }
}
