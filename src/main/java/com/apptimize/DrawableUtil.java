package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Drawable helpers.
 */
final class DrawableUtil {
    private DrawableUtil() {
    }

    // The drawable an InsetDrawable wraps.
    static Drawable unwrap(InsetDrawable drawable) {
        return drawable.getDrawable();
    }
}
