package com.apptimize;

import android.view.View;

class FragmentAttachTask extends Task2 {
    final ActivityTracker activityTracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentAttachTask(ActivityTracker activityTracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.activityTracker = activityTracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        // we just attached this view, so we should evict any cached entry for it
        activityTracker.objectCache.evict(fragment);

        Boolean visible = activityTracker.objectStates.get(fragment);
        if (!activityTracker.requiresVisibilityCheck || (visible != null && visible)) {
            // if this fragment is visible, we should update the active fragment
            ViewTracker2 tracker = activityTracker.getObjectTracker(fragment, root, pageAdapterPosition);
            activityTracker.onViewAttached(tracker, root);
            if (ActivityTracker.flowState == 0) {
                return;
            }
        }
        // otherwise, remove this fragment
        activityTracker.detachObject(fragment, pageAdapterPosition);
        activityTracker.onViewAttached(null, root);
    }
}
