package com.apptimize;

import android.text.TextUtils;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A text view's ellipsize mode as a number: the ordinal of its {@link TextUtils.TruncateAt}, or
 * {@link Integer#MAX_VALUE} for none (the values of {@link EllipsizeConfig}).
 */
class EllipsizeAccessor extends PropertyAccessor<Integer, TextView> {
    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return TextView.class.getMethod("setEllipsize", TextUtils.TruncateAt.class);
    }

    @Override
    public Integer get(TextView view) {
        TextUtils.TruncateAt mode = view.getEllipsize();
        return mode == null ? Integer.MAX_VALUE : mode.ordinal();
    }

    @Override
    public void set(TextView view, Integer value) {
        TextUtils.TruncateAt[] modes = TextUtils.TruncateAt.values();
        view.setEllipsize(value >= 0 && value < modes.length ? modes[value] : null);
    }
}
