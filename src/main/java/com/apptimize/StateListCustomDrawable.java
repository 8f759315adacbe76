package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

    @Override
    Drawable newDrawable(Resources resources) {
        StateListDrawable list = new StateListDrawable();
        for (int i = 0; i < stateSets.size(); i++) {
            list.addState(stateSets.get(i), drawables.get(i).toDrawable(resources));
        }
        return list;
    }

    @Override
    Object[] content() {
        return new Object[]{stateSets.toArray(), drawables.toArray()};
    }
}
