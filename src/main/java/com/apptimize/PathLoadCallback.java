package com.apptimize;

import java.util.List;

/**
 * The callback for the editor's path entries once their resources are loaded, under the name {@link ActivityTracker} gives it.
 */
class PathLoadCallback extends ConfigCallback {
    PathLoadCallback(ViewTracker outer, Integer id, List<PathEntry> conditions) {
        super(outer, id, conditions);
    }
}
