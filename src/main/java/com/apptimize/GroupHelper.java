package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hooks ViewGroup.addView so that a tracked group collects a new child.
 */
class GroupHelper {
    static final String TAG = GroupHelper.class.getSimpleName();

    final ViewTrackerRegistry registry;

    GroupHelper(ViewTrackerRegistry registry) {
        this.registry = registry;
        try {
            DeviceCompat.addHook(ViewGroup.class.getMethod("addView", View.class, int.class, ViewGroup.LayoutParams.class), new AddViewHook(this));
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logDebug(TAG, e.toString());
        }
    }
}
