package com.apptimize;

import android.view.ViewGroup;

/**
 * State of view groups for their descriptions.
 */
final class ViewGroupUtils {
    private ViewGroupUtils() {
    }

    // Whether the group clips its children to its bounds.
    static boolean clipsChildren(ViewGroup viewGroup) {
        return viewGroup.getClipChildren();
    }
}
