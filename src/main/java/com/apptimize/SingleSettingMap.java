package com.apptimize;

import java.util.HashMap;

/**
 * A settings map holding the single entry that {@link ExperimentEngine#setSetting} merges.
 */
class SingleSettingMap extends HashMap<String, Object> {
    final ExperimentEngine owner;

    SingleSettingMap(ExperimentEngine owner, String key, Object value) {
        this.owner = owner;
        put(key, value);
    }
}
