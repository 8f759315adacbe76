package com.apptimize;

/**
 * No drawable.
 */
public class EmptyCustomDrawable extends CustomDrawable {
    public EmptyCustomDrawable() {
        super(null);
    }
}
