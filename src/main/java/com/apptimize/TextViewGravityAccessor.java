/*
 * Binds the horizontal part of a TextView's gravity through GravityBinding. Reads mask the current
 * gravity down to its horizontal bits. Writes pass the new value and the horizontal mask to
 * applyGravity. The setter is found by reflection as a public TextView method taking one int.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class TextViewGravityAccessor extends GravityBinding {

    private static final String setterName = decode("");

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // Throws NoSuchMethodException if TextView has no public one-int method with that name.
        return TextView.class.getMethod(setterName, int.class);
    }

    @Override
    public void set(TextView view, Integer gravity) {
        // gravity is unboxed here, so a null value throws NullPointerException.
        applyGravity(view, gravity.intValue(), Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Override
    public Integer get(TextView view) {
        // Vertical bits are dropped: CENTER (0x11) reads back as 0x11 & 0x07 = 0x01,
        // CENTER_HORIZONTAL.
        return view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private TextViewGravityAccessor() {
    }

    /**
     * Ignores marker and delegates to the private no-argument constructor.
     */
    TextViewGravityAccessor(SyntheticAccessMarker marker) {
        this();
    }
}
