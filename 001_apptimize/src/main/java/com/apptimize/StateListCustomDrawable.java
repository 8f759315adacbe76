package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.List;

/**
 * A state list drawable: the state sets and, for each, its drawable in custom form.
 */
public class StateListCustomDrawable extends CustomDrawable {
    final List<int[]> stateSets;
    final List<CustomDrawable> drawables;

    public StateListCustomDrawable(DrawableInsets padding, StateListDrawable drawable, List<CustomDrawable> drawables) {
        super(padding);
        this.drawables = drawables;
        this.stateSets = new java.util.ArrayList<int[]>();
        for (int i = 0; i < drawable.getStateCount(); i++) {
            stateSets.add(drawable.getStateSet(i));
            drawables.add(DrawableConverter.wrapDrawable(drawable.getStateDrawable(i)));
        }
    }
}
