/*
 * Callback taking a change-set id, snapshot, new cached state and versions.
 */
package com.apptimize;

import java.util.Map;

public interface DataUpdateListener {
    void onUpdate(int changeSet, ResultsSnapshot config, CachedState newState,
                  Map<Integer, Integer> versions);
}
