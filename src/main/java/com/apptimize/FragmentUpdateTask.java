/*
 * Task that rebuilds tracking for one fragment. It first drops the fragment's existing object
 * tracker. It then either creates a fresh tracker and attaches listeners to the root view, or,
 * when only sampled fragments are tracked and this one is not marked visible, only fetches its
 * bindings and attaches listeners without a tracker.
 */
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
        // A missing cache entry counts as not visible; with sampledOnly false, every fragment
        // takes the tracker path.
        if(!outer.sampledOnly || visible != null && visible.booleanValue()) {
            ViewTreeRoot itemTracker = outer.getOrCreateObjectTracker(fragment, root, pageAdapterPosition);
            outer.attachListeners(itemTracker, root);
            // Outside debug mode the tracker path ends here; in debug mode it also runs the same
            // steps as the untracked branch.
            if(!ViewTracker.debugMode) {
                return;
            }

            outer.getObjectBindings(fragment, pageAdapterPosition);
            outer.attachListeners(null, root);
        } else {
            outer.getObjectBindings(fragment, pageAdapterPosition);
            outer.attachListeners(null, root);
        }

    }

    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    final ViewTracker outer;
}
