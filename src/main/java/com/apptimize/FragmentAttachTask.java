package com.apptimize;

import android.view.View;

class FragmentAttachTask extends SdkTask {
    final ViewTracker viewTracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentAttachTask(ViewTracker viewTracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.viewTracker = viewTracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        // we just attached this view, so we should evict any cached entry for it
        viewTracker.objectTrackers.remove(fragment);

        Boolean visible = viewTracker.visibilityCache.get(fragment);
        if (!viewTracker.sampledOnly || (visible != null && visible)) {
            // if this fragment is visible, we should update the active fragment
            ViewTreeRoot tracker = viewTracker.getOrCreateObjectTracker(fragment, root, pageAdapterPosition);
            // attach the layout listeners of the root view and apply the matches to the fragment's tracker
            viewTracker.attachListeners(tracker, root);
            if (!ViewTracker.debugMode) {
                return;
            }
        }
        // otherwise, remove this fragment
        viewTracker.getObjectBindings(fragment, pageAdapterPosition);
        viewTracker.attachListeners(null, root);
    }
}
