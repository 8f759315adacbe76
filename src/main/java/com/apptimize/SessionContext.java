package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the session's engine reads of the user besides its attribute store, built by setup: the app's custom
 * attributes, the config items, the user context that targeting evaluates against and the feature flag states.
 * Nothing in the library fills the attributes, items or flags yet, so they stay empty.
 */
class SessionContext implements AttributeStore, ConfigProvider, UserContextProvider, FeatureFlags {
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<Map<String, Object>> items = new ArrayList<>();
    private final Map<String, Boolean> flags = new HashMap<>();

    @Override
    public synchronized Map<String, Object> getAttributes() {
        return new HashMap<>(attributes);
    }

    @Override
    public synchronized Object getValue(String key) {
        return attributes.get(key);
    }

    @Override
    public synchronized boolean hasKey(String key) {
        return attributes.containsKey(key);
    }

    @Override
    public synchronized boolean isSet(String key) {
        return attributes.get(key) != null;
    }

    @Override
    public synchronized List<Map<String, Object>> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public UserContext getUserContext() {
        return EvalSource.SERVER;
    }

    // Nothing in the library reads the handed-on settings or derives flag states from the tracked config yet.
    @Override
    public void handle(ConfigValues settings) {
    }

    @Override
    public void track(String trackingInfo, EvalContext ctx) {
    }

    @Override
    public synchronized Map<String, Boolean> getState() {
        return Collections.unmodifiableMap(new HashMap<>(flags));
    }

    @Override
    public Map<String, Boolean> getFlags() {
        return getState();
    }
}
