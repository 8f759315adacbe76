/*
 * Keeps a colour with the padding so that a fresh ColorDrawable of that colour can be made
 * whenever needed; the resources are not used, and content exposes the colour boxed as an Integer.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A colour drawable: its colour.
 */
public class ColorCustomDrawable extends CustomDrawable {
    final int color;

    public ColorCustomDrawable(DrawableInsets padding, int color) {
        super(padding);
        this.color = color;
    }

    @Override
    Drawable newDrawable(Resources resources) {
        return new ColorDrawable(color);
    }

    @Override
    Object[] content() {
        return new Object[]{color};
    }
}
