/*
 * Installs one hook on the three-argument ViewGroup.addView overload when the installer is built,
 * so adding a child to a tracked group refreshes that group's node.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hooks ViewGroup.addView so that a tracked group collects a new child.
 */
class AddViewHookInstaller {
    static final String TAG = AddViewHookInstaller.class.getSimpleName();

    final ViewTrackerRegistry registry;

    AddViewHookInstaller(ViewTrackerRegistry registry) {
        this.registry = registry;
        try {
            DeviceCompat.addHook(ViewGroup.class.getMethod("addView", View.class, int.class, ViewGroup.LayoutParams.class), new AddViewHook(this));
        } catch (NoSuchMethodException e) {
            // If the method cannot be found, no hook is installed and the failure is only logged.
            ApptimizeLog.logDebug(TAG, e.toString());
        }
    }
}
