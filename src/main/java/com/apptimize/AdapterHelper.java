package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Keeps the trackers of AdapterViews: a hook on setAdapter refreshes a view's tracker when its adapter changes.
 */
class AdapterHelper {
    static final String TAG = AdapterHelper.class.getSimpleName();

    final ViewTrackerRegistry registry;
    final ActivityTaskRunner executor;
    private final TaskRunner taskRunner;
    private boolean hooked = false;

    AdapterHelper(ViewTrackerRegistry registry, TaskRunner taskRunner) {
        this.registry = registry;
        this.executor = registry.getActivityRunner();
        this.taskRunner = taskRunner;
    }

    synchronized void register(AdapterView view, AdapterViewTracker tracker) {
        if (!hooked) {
            hooked = true;
            try {
                DeviceCompat.addHook(AdapterView.class.getMethod("setAdapter", Adapter.class), new AdapterViewHandler(this));
            } catch (NoSuchMethodException e) {
                ApptimizeLog.logDebug(TAG, e.toString());
            }
        }
        bind(view, tracker);
    }

    // Keeps the tracker registered for the view.
    void bind(AdapterView view, AdapterViewTracker tracker) {
        registry.putTracker(view, tracker);
    }
}
