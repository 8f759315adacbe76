package com.apptimize;

import android.view.View;

/**
 * The fragment view update under the name {@link ActivityTracker} gives it.
 */
class ObjectUpdateTask extends FragmentUpdateTask {
    ObjectUpdateTask(ViewTracker outer, Object fragment, View root, Integer pageAdapterPosition) {
        super(outer, fragment, root, pageAdapterPosition);
    }
}
