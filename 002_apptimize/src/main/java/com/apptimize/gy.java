package com.apptimize;

import java.util.List;
import java.util.Map;

/** xz's name for the experiment store (ExperimentManager3); the short names map onto its members. */
interface gy {
    void refresh();

    void submitEvent(ExperimentConfig experimentConfig);

    AttributeStore getConfig();

    Map<String, Object> getSettingsMap();

    Map<String, Object> getAllAttributes();

    Map<String, Boolean> getFeatureFlags();

    List<Map<String, Object>> getConfigItems();

    Map<String, Object> getAttributes(EntryFilter filter);

    void addDataListener(DataListener listener);

    default void m() {
        refresh();
    }

    default void a(k0 experiment) {
        submitEvent((ExperimentConfig) experiment);
    }

    default AttributeStore R() {
        return getConfig();
    }

    default Map<String, Object> u() {
        return getSettingsMap();
    }

    default Map<String, Object> A() {
        return getAllAttributes();
    }

    default Map<String, Boolean> L() {
        return getFeatureFlags();
    }

    default List<Map<String, Object>> y() {
        return getConfigItems();
    }

    default Map<String, Object> a(EntryFilter filter) {
        return getAttributes(filter);
    }

    default void a(ao listener) {
        addDataListener(listener);
    }
}
