package com.apptimize;

/**
 * A drawable in a form a property can keep and compare: its content and its inset padding.
 */
public abstract class CustomDrawable {
    final DrawableInsets padding;

    protected CustomDrawable(DrawableInsets padding) {
        this.padding = padding;
    }
}
