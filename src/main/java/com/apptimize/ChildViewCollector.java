/*
 * Builds the child nodes for a supported ViewGroup. The constructor rejects groups that ViewHelper
 * does not support and keeps the group only through a weak reference. collectChildNodes walks the
 * group's current children. For each child the registry reports as unsupported, it finds the
 * child's index by calling a single-View method looked up by reflection on the group's class. It
 * then asks the registry to attach a tracker at that index. When the lookup or the call fails, a
 * forced warning is logged and the child is skipped.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ChildViewCollector extends ViewNode {

    private final static String logTag = ChildViewCollector.class.getSimpleName();

    /**
     * Because the reference is weak, this node does not keep the group alive; once the group is
     * collected, collectChildNodes returns an empty list.
     */
    private final WeakReference<ViewGroup> groupRef;
    /**
     * Looked up from the group's runtime class the first time it is needed, then reused for later
     * children and later calls on this collector.
     */
    private Method cachedMethod = null

            ;
    private final ViewTrackerRegistry registry;

    static final String[] messages = decode(new String[]{"", "", "", "", "", ""});

    // Each character is XOR-ed with a five-value key by position
    private static String[] decode(String[] encoded) {
        int[] key = {29, 21, 67, 28, 26};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    public ChildViewCollector(ViewGroup viewGroup,
                              ViewReference parent,
                              Integer index,
                              ViewTrackerRegistry registry) {
        super(viewGroup, parent, index, registry);

        // The check runs after the superclass constructor, so an unsupported group still reaches
        // ViewNode before the exception is thrown.
        if (!ViewHelper.isSupportedGroup(viewGroup)) {
            throw new IllegalArgumentException(messages[5]);
        }

        groupRef = new WeakReference<ViewGroup>(viewGroup);
        this.registry = registry;
    }

    @Override
    protected List<TrackedViewNode> collectChildNodes() {
        boolean debug = ViewTrackerRegistry.debugEnabled;
        List<TrackedViewNode> list = new ArrayList<>();
        ViewGroup group = groupRef.get();

        if (group == null) {
            return list;
        }

        // The child count is read once, before the loop starts.
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            View child = group.getChildAt(i);

            // With the debug flag set, a child is handled whatever the registry says, and the
            // break below stops after the first child, so at most one node is returned.
            if (registry.isUnsupportedView(child) || debug) {
                try {
                    // If neither method name exists, NoSuchMethodException reaches the outer catch
                    // and cachedMethod stays null, so the lookup is tried again for the next
                    // child.
                    if (cachedMethod == null) {
                        try {
                            cachedMethod = group.getClass().getMethod(messages[3], View.class);
                        } catch (NoSuchMethodException e) {
                            cachedMethod = group.getClass().getMethod(messages[2], View.class);
                        }
                    }

                    int childIndex = (int) (cachedMethod.invoke(group, child));

                    // The index passed to the registry comes from the group's own method, not from
                    // the loop counter i.
                    list.add(registry.attachTracker(child, this, childIndex));
                } catch (NoSuchMethodException e) {
                    ApptimizeLog.logForcedWarning(logTag, messages[4]);
                } catch (IllegalAccessException e) {
                    ApptimizeLog.logForcedWarning(logTag, messages[0], e);
                } catch (InvocationTargetException e) {
                    ApptimizeLog.logForcedWarning(logTag, messages[1], e);
                }
            }
            if (debug) {
                break;
            }
        }
        return list;
    }

}
