package com.apptimize;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * Geometry and state of views for their descriptions.
 */
final class ViewUtils {
    private ViewUtils() {
    }

    // Where the view's parent sits in the window, to add to the view's own left and top.
    static Point getOffset(View view) {
        if (!(view.getParent() instanceof View)) {
            return new Point(0, 0);
        }
        int[] location = new int[2];
        ((View) view.getParent()).getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    static int getVisibility(View view) {
        return view.getVisibility();
    }

    static View rootViewOf(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
