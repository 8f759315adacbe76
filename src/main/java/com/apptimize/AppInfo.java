package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's named sets (URL field values) that targeting reads through {@link EvalContext#getGroups()}, and the
 * step that runs over new metadata for them (see {@link ExperimentEngine}).
 */
class AppInfo implements StatsSource, SnapshotFilter {

    private final boolean enabled;
    private final List<AppInfoListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Map<String, Set<String>> attributeSets = Collections.emptyMap();

    AppInfo(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    void addListener(AppInfoListener listener) {
        listeners.add(listener);
    }

    SnapshotFilter getProcessor() {
        return this;
    }

    StatsView getInfo() {
        return new StatsView(this);
    }

    Map<String, Set<String>> getAttributeSets() {
        return attributeSets;
    }

    @Override
    public Map<String, Set<String>> getStats() {
        return attributeSets;
    }

    /** New metadata: the sets stay as they are; the chain goes on. */
    @Override
    public void process(MetadataRoot metaData, SdkTask next) {
        next.run();
    }
}
