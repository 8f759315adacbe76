package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hooks ViewGroup.removeView so that a tracked group restores a removed child's original values.
 */
class RemoveViewHookInstaller {
    static final String TAG = RemoveViewHookInstaller.class.getSimpleName();

    final ViewTrackerRegistry registry;

    RemoveViewHookInstaller(ViewTrackerRegistry registry) {
        this.registry = registry;
        try {
            DeviceCompat.addHook(ViewGroup.class.getMethod("removeView", View.class), new RemoveViewHook(this));
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logDebug(TAG, e.toString());
        }
    }
}
