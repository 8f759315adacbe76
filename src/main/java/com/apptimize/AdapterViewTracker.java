/*
 * Builds the child nodes of a tracked AdapterView. A child is keyed by the adapter position it
 * shows rather than by its place among the view's children, so a recycled row keeps the identity
 * of its data item.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Node of an AdapterView: its children are selected by their adapter position, not their index.
 */
public class AdapterViewTracker extends ViewNode {
    /**
     * A weak reference, so the tracker alone does not keep the view from being garbage collected.
     */
    private final WeakReference<AdapterView> adapterViewRef;
    private final ViewTrackerRegistry registry;

    public AdapterViewTracker(AdapterView adapterView, ViewReference parent, Integer index, ViewTrackerRegistry registry) {
        super(adapterView, parent, index, registry);
        this.adapterViewRef = new WeakReference<AdapterView>(adapterView);
        this.registry = registry;
    }

    @Override
    protected List<TrackedViewNode> collectChildNodes() {
        List<TrackedViewNode> list = new ArrayList<TrackedViewNode>();
        AdapterView adapterView = adapterViewRef.get();
        // Once the view has been collected, the node has no children.
        if (adapterView == null) {
            return list;
        }
        for (int i = 0, count = adapterView.getChildCount(); i < count; i++) {
            View child = adapterView.getChildAt(i);
            int position = adapterView.getPositionForView(child);
            // Children with no adapter position are skipped, and so are those the registry does
            // not accept.
            if (position != AdapterView.INVALID_POSITION && registry.isUnsupportedView(child)) {
                // The position becomes the child's index: a row at position 12 that sits third on
                // screen gets index 12.
                list.add(registry.attachTracker(child, this, position));
            }
        }
        return list;
    }
}
