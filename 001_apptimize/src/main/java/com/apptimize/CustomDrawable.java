package com.apptimize;

/**
 * A drawable in a form a property can store and compare: its kind, its content and its inset padding.
 */
public abstract class CustomDrawable {
    final InsetPadding padding;

    protected CustomDrawable(InsetPadding padding) {
        this.padding = padding;
    }
}
