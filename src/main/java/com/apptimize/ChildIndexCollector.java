/*
 * Builds tracker nodes for the children of a supported ViewGroup, asking the group itself for each
 * child's index through a one-argument View method found by reflection. The constructor rejects
 * unsupported groups and keeps only a weak reference. collectChildren walks the children in order
 * and registers each chosen child with the tracker registry under the reflected index. Lookup and
 * invocation failures are logged per child rather than thrown. The resolved Method is cached on
 * the instance after its first successful lookup.
 */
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
        // Each slot is replaced in place at class initialisation, so every later read of strings
        // sees the decoded value.
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
    }

    private static final String logTag = ChildIndexCollector.class.getSimpleName();

    private final WeakReference<ViewGroup> groupRef;
    /**
     * Stays null until a lookup succeeds, so a failed lookup is tried again for the next child;
     * once set, it is reused for every later child and call.
     */
    private Method childIndexMethod = null;
    private final ViewTrackerRegistry registry;

    public ChildIndexCollector(ViewGroup viewGroup, ViewReference parent, Integer index, ViewTrackerRegistry registry) {
        super(viewGroup, parent, index, registry);
        // The check runs before any field is assigned, so an unsupported group never yields a
        // usable collector.
        if (!ViewHelper.isSupportedGroup(viewGroup)) {
            throw new IllegalArgumentException(strings[5]);
        }
        // A weak reference keeps the collector from holding the view alive; once it is cleared,
        // collectChildren returns an empty list.
        groupRef = new WeakReference<ViewGroup>(viewGroup);
        this.registry = registry;
    }

    /** XOR-decodes a string literal with a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats by position, so characters 0, 5 and 10 all use the first key, and
            // characters 1, 6 and 11 use the second.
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
        // Interning returns the canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    //Returns a list of child items. Empty list if none, never returns null.
    @Override
    protected List<TrackedViewNode> collectChildren() {
        List<TrackedViewNode> viewList = new ArrayList<TrackedViewNode>();
        ViewGroup group = groupRef.get();
        if (group == null) {
            return viewList;
        }

        int childCount = group.getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = group.getChildAt(i);
            // Only children the registry reports as unsupported are tracked, unless debugEnabled
            // is set, in which case any child qualifies.
            if (registry.isUnsupportedView(child) || ViewTrackerRegistry.debugEnabled) {
                try {
                    int index;
                    if (childIndexMethod == null) {
                        try {
                            // The method named in strings[3] is tried first and the one in
                            // strings[4] second. If both are missing, the second
                            // NoSuchMethodException reaches the outer catch, is logged, and the
                            // loop moves on to the next child.
                            childIndexMethod = group.getClass().getMethod(strings[3], View.class);
                        } catch (NoSuchMethodException e) {
                            childIndexMethod = group.getClass().getMethod(strings[4], View.class);
                        }
                    }
                    // The reflected method's return is unboxed as the child's index; that index,
                    // not the loop position, is what the registry receives.
                    index = (Integer) childIndexMethod.invoke(group, child);
                    viewList.add(registry.attachTracker(child, this, index));
                } catch (NoSuchMethodException e) {
                    ApptimizeLog.logInfo(logTag, strings[0]);
                } catch (IllegalAccessException e) {
                    ApptimizeLog.logInfo(logTag, strings[2], e);
                } catch (InvocationTargetException e) {
                    ApptimizeLog.logInfo(logTag, strings[1], e);
                }
            }
            // With debugEnabled set, the loop stops after the first child, so at most one child is
            // examined.
            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }

        return viewList;
    }
}
