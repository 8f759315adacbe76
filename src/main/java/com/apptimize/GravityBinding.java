/*
 * Holds two shared gravity accessors for TextView, plus a helper that replaces only the gravity
 * bits chosen by a mask.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class GravityBinding extends PropertyAccessor<Integer, TextView> {
    public static final GravityBinding horizontalGravity = new TextViewGravityAccessor(null);
    public static final GravityBinding verticalGravity = new VerticalGravityAccessor(null);

    static void applyGravity(TextView textView, int gravity, int mask) {
        // mask ^ -1 equals ~mask; with mask 0x7, every other bit is kept from the current gravity
        // and the low three are taken from gravity.
        textView.setGravity((textView.getGravity() & (mask ^ (-1))) | (gravity & mask));
    }
}
