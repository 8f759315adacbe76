/*
 * Keeps a BitmapDrawable's bitmap together with the padding, so that new BitmapDrawables can be
 * made from it; each one shares the same Bitmap object, and the given resources set its density.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawable: its bitmap.
 */
public class BitmapCustomDrawable extends CustomDrawable {
    final Bitmap bitmap;

    public BitmapCustomDrawable(DrawableInsets padding, BitmapDrawable drawable) {
        super(padding);
        this.bitmap = drawable.getBitmap();
    }

    @Override
    Drawable newDrawable(Resources resources) {
        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    Object[] content() {
        return new Object[]{bitmap};
    }
}
