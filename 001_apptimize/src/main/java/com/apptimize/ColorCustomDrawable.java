package com.apptimize;

/**
 * A colour drawable: its colour.
 */
public class ColorCustomDrawable extends CustomDrawable {
    final int color;

    public ColorCustomDrawable(DrawableInsets padding, int color) {
        super(padding);
        this.color = color;
    }
}
