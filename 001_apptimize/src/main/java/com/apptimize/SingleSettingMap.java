package com.apptimize;

import java.util.HashMap;

/**
 * A settings map holding the single entry that {@link ExperimentManager3#setSetting} merges.
 */
class SingleSettingMap extends HashMap<String, Object> {
    final ExperimentManager3 owner;

    SingleSettingMap(ExperimentManager3 owner, String key, Object value) {
        this.owner = owner;
        put(key, value);
    }
}
