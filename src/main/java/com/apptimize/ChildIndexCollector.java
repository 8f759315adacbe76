package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Determines the indexes of a ViewGroup's children through a method looked up by reflection.
 */
public class ChildIndexCollector extends BasicViewNode {
    // Encoded string literals, decoded once when the class is loaded.
    private static final String[] strings = { "", "", "", "", "", "" };

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
    }

    private static final String logTag = ChildIndexCollector.class.getSimpleName();

    private final WeakReference<ViewGroup> groupRef;
    private Method childIndexMethod = null;
    private final ViewTrackerRegistry filter;

    public ChildIndexCollector(ViewGroup viewGroup, ViewReference viewReference, Integer sectionIndex, ViewTrackerRegistry filter) {
        super(viewGroup, viewReference, sectionIndex, filter);
        if (!ViewHelper.isSupportedGroup(viewGroup)) {
            throw new IllegalArgumentException(strings[5]);
        }
        groupRef = new WeakReference<ViewGroup>(viewGroup);
        this.filter = filter;
    }

    /** XOR-decodes a string literal with a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //Returns a list of child items. Empty list if none, never returns null.
    @Override
    protected List<TrackedViewNode> collectChildren() {
        List<TrackedViewNode> viewList = new ArrayList<TrackedViewNode>();
        ViewGroup view = groupRef.get();
        if (view == null) {
            return viewList;
        }

        int childCount = view.getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = view.getChildAt(i);
            if (filter.isUnsupportedView(child) || ViewTrackerRegistry.debugEnabled) {
                try {
                    int index;
                    if (childIndexMethod == null) {
                        try {
                            childIndexMethod = view.getClass().getMethod(strings[3], View.class);
                        } catch (NoSuchMethodException e) {
                            childIndexMethod = view.getClass().getMethod(strings[4], View.class);
                        }
                    }
                    index = (Integer) childIndexMethod.invoke(view, child);
                    viewList.add(filter.attachTracker(child, this, index));
                } catch (NoSuchMethodException e) {
                    ApptimizeLog.logInfo(logTag, strings[0]);
                } catch (IllegalAccessException e) {
                    ApptimizeLog.logInfo(logTag, strings[2], e);
                } catch (InvocationTargetException e) {
                    ApptimizeLog.logInfo(logTag, strings[1], e);
                }
            }
            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }

        return viewList;
    }
}
