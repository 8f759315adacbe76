package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * A drawable in a form a property can keep and compare: its content and its inset padding.
 */
public abstract class CustomDrawable {
    final DrawableInsets padding;

    protected CustomDrawable(DrawableInsets padding) {
        this.padding = padding;
    }

    /** The drawable this form describes, inset by its padding. */
    Drawable toDrawable(Resources resources) {
        Drawable inner = newDrawable(resources);
        return padding == null ? inner : padding.getInsetDrawable(inner);
    }

    abstract Drawable newDrawable(Resources resources);

    /** What makes two forms of one kind the same drawable. */
    abstract Object[] content();

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Arrays.deepEquals(
                new Object[]{padding, content()}, new Object[]{((CustomDrawable) other).padding, ((CustomDrawable) other).content()});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{padding, content()});
    }
}
