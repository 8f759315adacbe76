package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells which view groups give their children's positions through a (View) → int method,
 * the groups whose children {@link ChildViewCollector} collects.
 */
class ViewHelper {
    private final TaskRunner sdkContext;

    ViewHelper(TaskRunner sdkContext) {
        this.sdkContext = sdkContext;
    }

    static boolean isSupportedGroup(ViewGroup viewGroup) {
        for (String name : new String[]{ChildViewCollector.messages[3], ChildViewCollector.messages[2]}) {
            try {
                viewGroup.getClass().getMethod(name, View.class);
                return true;
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        }
        return false;
    }

    static boolean isTrackableGroup(View view) {
        return view instanceof ViewGroup && isSupportedGroup((ViewGroup) view);
    }
}
