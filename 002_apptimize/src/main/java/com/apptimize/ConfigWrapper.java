package com.apptimize;

class ConfigWrapper extends ConfigBuilder2<ConfigWrapper> {
    ConfigWrapper(Defaults type) {
        super(type);
    }

    @Override
    protected ConfigWrapper self() {
        return this;
    }
}
