/*
 * Builds tracker nodes for a ViewGroup's children using reflection on their LayoutParams.
 * probeLayoutParams checks the first child's LayoutParams class for two declared fields and stores
 * the results in static flags shared by every instance. collectChildNodes then stops unless the
 * first field was found. It registers each chosen child, taking the index from a LayoutParams
 * field when available and from the loop position otherwise. Failures for one child are logged and
 * skipped without stopping the rest.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Attempts to determine the children of a view using a number of hacks, including reflection.
 */
public class ReflectiveChildCollector extends ViewNode {
    // Encoded string literals, decoded once when the class is loaded.
    private static final String[] strings = { "", "", "", "", "", "", "" };

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
    }

    /**
     * Null until the first probe of a non-empty group. Because it is static, the most recent probe
     * of any group decides support for all instances.
     */
    private static Boolean hasLayoutParamsField = null;
    /**
     * Starts true and is overwritten by each probe of a non-empty group.
     */
    private static Boolean hasIndexField = true;
    private static final String logTag = ReflectiveChildCollector.class.getSimpleName();

    private ViewTrackerRegistry registry;

    public ReflectiveChildCollector(View view, ViewReference viewReference, Integer sectionIndex, ViewTrackerRegistry registry) {
        super(view, viewReference, sectionIndex, registry);
        this.registry = registry;
    }

    /** XOR-decodes a string literal with a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //Returns a list of child items. Empty list if none, never returns null.
    @Override
    protected List<TrackedViewNode> collectChildNodes() {
        List<TrackedViewNode> children = new ArrayList<TrackedViewNode>();
        View view = getViewRef().get();
        // A cleared reference or a view that is not a ViewGroup yields an empty list.
        if (view == null || !(view instanceof ViewGroup)) {
            return children;
        }

        ViewGroup viewGroup = (ViewGroup) view;

        // An empty group leaves the static flags unchanged, so the support check then reflects an
        // earlier probe, or fails if there never was one.
        probeLayoutParams(viewGroup);
        if (!isLayoutSupported()) {
            return children;
        }

        // Declared outside the loop so the catch block can include the LayoutParams class in its
        // message; it is null until a child's params are read.
        ViewGroup.LayoutParams lp = null;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // The loop position is the fallback index, used unchanged when hasIndexField is
                // false.
                int realIndex = i;
                View child = viewGroup.getChildAt(i);
                if (registry.isUnsupportedView(child) || ViewTrackerRegistry.debugEnabled) {
                    if (hasIndexField) {
                        lp = child.getLayoutParams();
                        // getDeclaredField searches only the runtime class, so LayoutParams
                        // inheriting the field from a superclass throw NoSuchFieldException, and
                        // that child is skipped through the catch.
                        Field indexField = lp.getClass().getDeclaredField(strings[4]);
                        // Required to read the field when it is not accessible from this class.
                        indexField.setAccessible(true);
                        realIndex = indexField.getInt(lp);
                    }
                    TrackedViewNode childItem = registry.attachTracker(child, this, realIndex);
                    children.add(childItem);
                }
            } catch (Exception e) {
                ApptimizeLog.logDebug(logTag, strings[3] + i + strings[6] + count + " " + (lp == null ? strings[5] : lp.getClass().getName()), e);
            }
            // With debugEnabled set, only the first child is examined.
            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }
        return children;
    }

    /** Prior to collecting children, checks which LayoutParams fields are available. */
    private void probeLayoutParams(ViewGroup viewGroup) {
        // Both probes inspect only child 0's LayoutParams; the results are applied to all of the
        // group's children.
        if (viewGroup.getChildCount() > 0) {
            try {
                //Check if the LayoutParams field can be read.
                ViewGroup.LayoutParams layoutParams = viewGroup.getChildAt(0).getLayoutParams();
                // Finding this field sets hasLayoutParamsField to false, which isLayoutSupported
                // treats as supported. A missing field sets it to true, and collection then stops.
                layoutParams.getClass().getDeclaredField(strings[0]);
                hasLayoutParamsField = false;
            } catch(Exception e) {
                hasLayoutParamsField = true;
                ApptimizeLog.logInfo(logTag, strings[2]);
            }

            try {
                //Check if the LayoutParams index field can be read.
                ViewGroup.LayoutParams layoutParams = viewGroup.getChildAt(0).getLayoutParams();
                layoutParams.getClass().getDeclaredField(strings[1]);
                hasIndexField = true;
            } catch(Exception e) {
                hasIndexField = false;
            }
        }
    }

    // Whether the layout params carry the child's index field.
    static boolean hasIndexField(ViewGroup.LayoutParams layoutParams) {
        try {
            layoutParams.getClass().getDeclaredField(strings[1]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isLayoutSupported() {
        // A null value, meaning no probe has run yet, counts as unsupported.
        return hasLayoutParamsField != null && !hasLayoutParamsField;
    }
}
