package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable: its bitmap.
 */
public class BitmapCustomDrawable extends CustomDrawable {
    final Bitmap bitmap;

    public BitmapCustomDrawable(DrawableInsets padding, BitmapDrawable drawable) {
        super(padding);
        this.bitmap = drawable.getBitmap();
    }
}
