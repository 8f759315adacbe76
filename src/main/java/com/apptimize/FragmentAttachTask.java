package com.apptimize;

import android.view.View;

class FragmentAttachTask extends SdkTask {
    final ViewTracker activityTracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentAttachTask(ViewTracker activityTracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.activityTracker = activityTracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        // we just attached this view, so we should evict any cached entry for it
        activityTracker.objectTrackers.remove(fragment);

        Boolean visible = activityTracker.visibilityCache.get(fragment);
        if (!activityTracker.sampledOnly || (visible != null && visible)) {
            // if this fragment is visible, we should update the active fragment
            ViewExperiment tracker = ViewTracker.getOrCreateObjectTracker(activityTracker, fragment, root, pageAdapterPosition);
            // attach the layout listeners of the root view and apply the matches to the fragment's tracker
            ViewTracker.attachListeners(activityTracker, tracker, root);
            if (!ViewTracker.debugMode) {
                return;
            }
        }
        // otherwise, remove this fragment
        ViewTracker.getObjectBindings(activityTracker, fragment, pageAdapterPosition);
        ViewTracker.attachListeners(activityTracker, null, root);
    }
}
