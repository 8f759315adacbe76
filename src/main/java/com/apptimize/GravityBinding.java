package com.apptimize;

import android.widget.TextView;

public abstract class GravityBinding extends PropertyAccessor<Integer, TextView> {
    public static final GravityBinding leadingAlignment = new TextViewGravityAccessor(null);
    public static final GravityBinding trailingAlignment = new VerticalGravityAccessor(null);

    static void applyGravity(TextView textView, int gravity, int mask) {
        textView.setGravity((textView.getGravity() & (mask ^ (-1))) | (gravity & mask));
    }
}
