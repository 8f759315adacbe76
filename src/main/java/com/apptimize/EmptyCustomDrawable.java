/*
 * A CustomDrawable with a null super argument that makes no drawable and has empty content.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * No drawable.
 */
public class EmptyCustomDrawable extends CustomDrawable {
    public EmptyCustomDrawable() {
        super(null);
    }

    @Override
    Drawable newDrawable(Resources resources) {
        return null;
    }

    @Override
    Object[] content() {
        return new Object[0];
    }
}
