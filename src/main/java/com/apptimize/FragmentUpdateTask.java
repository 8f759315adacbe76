package com.apptimize;

import android.view.View;

class FragmentUpdateTask extends SdkTask {
    FragmentUpdateTask(ViewTracker outer, Object fragment, View root, Integer pageAdapterPosition) {
        this.outer = outer;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        outer.objectTrackers.remove(fragment);
        Boolean visible = outer.visibilityCache.get(fragment);
        if(!outer.sampledOnly || visible != null && visible.booleanValue()) {
            ViewTreeRoot itemTracker = ViewTracker.getOrCreateObjectTracker(outer, fragment, root, pageAdapterPosition);
            ViewTracker.attachListeners(outer, itemTracker, root);
            if(!ViewTracker.debugMode) {
                return;
            }

            ViewTracker.getObjectBindings(outer, fragment, pageAdapterPosition);
            ViewTracker.attachListeners(outer, null, root);
        } else {
            ViewTracker.getObjectBindings(outer, fragment, pageAdapterPosition);
            ViewTracker.attachListeners(outer, null, root);
        }

    }

    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    final ViewTracker outer;
}
