package com.apptimize;

import android.view.View;

class FragmentUpdateTask extends Task2 {
    FragmentUpdateTask(ViewTracker outer, Object fragment, View root, Integer pageAdapterPosition) {
        this.outer = outer;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        outer.objectTrackers.onObjectDetached(fragment);
        Boolean shouldBind = (Boolean)outer.visibilityCache.get(fragment);
        if(!outer.sampledOnly || shouldBind != null && shouldBind.booleanValue()) {
            ComponentAnalyzer itemTracker = outer.getOrCreateObjectTracker(fragment, root, pageAdapterPosition);
            outer.bindViews(itemTracker, root);
            if(!ViewTracker.debugMode) {
                return;
            }

            outer.updateFragmentPosition(fragment, pageAdapterPosition);
            outer.bindViews((ComponentAnalyzer)null, root);
        } else {
            outer.updateFragmentPosition(fragment, pageAdapterPosition);
            outer.bindViews((ComponentAnalyzer)null, root);
        }

    }

    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    final ViewTracker outer;
}
