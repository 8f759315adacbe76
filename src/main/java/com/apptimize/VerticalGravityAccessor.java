/*
 * Reads and writes only the vertical bits of a TextView's gravity: set passes the vertical mask to
 * GravityBinding.applyGravity, and get masks the current gravity.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * The vertical part of a TextView's gravity; {@link TextViewGravityAccessor} holds the horizontal part.
 */
class VerticalGravityAccessor extends GravityBinding {

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return TextView.class.getMethod("setGravity", int.class);
    }

    @Override
    public void set(TextView view, Integer gravity) {
        // Unboxing means a null gravity throws NullPointerException here.
        applyGravity(view, gravity.intValue(), Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Override
    public Integer get(TextView view) {
        // For example, LEFT|CENTER_VERTICAL (0x13) masked by 0x70 gives 0x10.
        return view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    VerticalGravityAccessor(SyntheticAccessMarker marker) {
    }
}
