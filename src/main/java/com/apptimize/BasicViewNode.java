/*
 * Tracks one on-screen view and mirrors it in the editing tree. It holds the view weakly, builds
 * the view's selector from its class and its index in the parent, and asks the parent's match set
 * to expand that selector into this view's ViewMatchSet. Each new result is pushed down to the
 * child trackers, and its items' events go to the ActionDispatcher. Values stored for each
 * ViewProperty are written back onto the view when it drops out of the tree. toJson describes the
 * view and its subtree, showing the stored values instead of the displayed ones.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicViewNode implements TrackedViewNode {

    /**
     * Taken from the tracker registry; it reads, describes and looks up the properties of the
     * view.
     */
    final PropertyBindingRegistry bindingRegistry;
    /**
     * The current match result for this view
     */
    ViewMatchSet result;
    /**
     * Values that have been set on this view's properties, keyed by property.
     */
    Map<ViewProperty<?, ?, ?>, Object> values;
    private final ViewTrackerRegistry trackerRegistry;
    /**
     * Set only by lock; after that, rebind keeps the old parent and index, and restoreRemovedNodes
     * with detach false returns at once.
     */
    private boolean frozen = false;
    /**
     * Properties whose change onPropertySet is handling right now; a second notice for the same
     * property during that handling is ignored, which keeps the handling from recursing.
     */
    private Set<ViewProperty<?, ?, ?>> pending;
    /**
     * Held weakly so the tracker does not keep the view alive; once it is cleared, every method
     * that needs the view returns early or returns an empty result.
     */
    private final WeakReference<View> viewRef;
    private Integer index;
    private ViewReference parent;
    /**
     * Set to the first key of each result that is applied, and null until one is.
     */
    private Integer version = null;
    /**
     * Layout items of the latest applied result; applyPendingPrimary and applyPendingSecondary
     * scan them for their triggers.
     */
    private List<LayoutItem> items = new ArrayList<>();
    /**
     * Trackers of the child views, rebuilt by initialize and refresh; the order follows the child
     * index in the ViewGroup.
     */
    private List<TrackedViewNode> children;
    private final ActionDispatcher sink;
    private final ActivityTaskRunner scheduler;
    /**
     * True while applyValues is writing stored values, so that onPropertySet ignores the setter
     * calls those writes cause.
     */
    boolean applying = false;

    /**
     * Filled once by the static block below; its entries serve as log text and as JSON keys.
     */
    private static final String[] strings;
    static final String className;

    static {
        // strings are stored masked with a repeating five-character XOR key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            // Each rebuilt string is interned, so equal entries share one instance.
            strings[n] = new String(chars).intern();
        }
        // Simple class name used as the log tag.
        className = BasicViewNode.class.getSimpleName();
    }

    public BasicViewNode(
            // the view this block keeps updated
            View view,
            // parent reference used to build the selectors that match the current view
            ViewReference parent,
            // position of this view within its parent
            Integer index,
            ViewTrackerRegistry trackerRegistry
    ) {
        // The constructor only stores references; no match result is computed until initialize or
        // rebind runs.
        this.viewRef = new WeakReference<>(view);
        this.parent = parent;
        this.index = index;
        this.values = new HashMap<>();
        this.trackerRegistry = trackerRegistry;
        bindingRegistry = trackerRegistry.getPropertyRegistry();
        scheduler = trackerRegistry.getActivityRunner();
        sink = trackerRegistry.getActionDispatcher();
        children = new ArrayList<>();
        // An empty starting result means that a first computation which is also empty is skipped
        // by applyResult.
        result = ViewMatchSet.newEmpty();
        pending = new HashSet<>();
    }

    @Override
    public void initialize() {
        // The state is computed before the children are collected, so on the first call the result
        // is pushed to an empty child list, and the new children compute their own state.
        this.updateState();
        children = collectChildren();
    }

    @Override
    public void rebind(ViewReference newParent, Integer index) {
        // once frozen, the parent and index are no longer replaced
        if (!frozen) {
            parent = newParent;
            this.index = index;
        }
        // consequence of rebinding is an update
        updateState();
    }

    @Override
    public void lock() {
        frozen = true;
    }

    private ViewMatchSet computeResult() {
        View current = viewRef.get();
        // With the view gone, the result is empty, and applyResult then clears the node if it had
        // a non-empty result before.
        if (current == null) {
            return ViewMatchSet.newEmpty();
        }
        // The parent's match set expands this view's selector, and a ViewValueProvider over the
        // live view and the stored values lets the match set check current property values.
        ViewMatchSet result =
                parent.getViewState()
                        .expandAndMatch(
                                //this view's selector within its parent
                                selectorFor(current),
                                //lets the match set query the current values of this view
                                new ViewValueProvider(
                                        this.bindingRegistry, current, values
                                )
                        );
        return result;
    }

    @Override
    public void updateState() {
        applyResult(computeResult());
    }

    private void applyResult(ViewMatchSet newResult) {
        // The update is skipped only when both results are empty, so a change from non-empty to
        // empty is still applied and reaches the children.
        if (result.isEmpty() && newResult.isEmpty()) return;
        // The log line reports the size of the old result, because it runs before result is
        // replaced.
        DebugLog.logDetailWithStack(strings[20] + index + strings[22] + result.collectAll().size(), viewRef.get());
        this.result = newResult;
        // The children update before this node's own events are dispatched, and they read the new
        // result through getViewState.
        for (TrackedViewNode child : children) {
            child.updateState();
        }
        for (Item item : result.collectAll()) {
            DebugLog.logDetail(strings[21], item);
            sink.dispatch(item.getEvent());

        }
        // items and the view listener are refreshed from the new result each time, and version is
        // set last.
        items = result.getLayoutItems();
        attachListener();

        version = newResult.firstKey();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    /**
     * Returns an empty list when the view is gone or is not a ViewGroup.
     */
    protected List<TrackedViewNode> collectChildren() {
        List<TrackedViewNode> children = new ArrayList<>();
        View current = viewRef.get();
        if (current == null) {
            return children;
        }
        if (current instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) current;
            for (int i = 0, limit = group.getChildCount(); i < limit; i++) {
                // Only child views that pass the registry's isUnsupportedView check get a tracker;
                // each tracker gets this node as parent and the child's position i as its index.
                if (trackerRegistry.isUnsupportedView(group.getChildAt(i))) {
                    children.add(this.trackerRegistry.getOrCreateTracker(group.getChildAt(i), this, i));
                }
            }
        }
        return children;
    }

    // Update the state, re-collect the children and restore the values of the views that left.
    @Override
    public void refresh() {
        updateState();
        // The old list is kept because collectChildren replaces it, and the set of nodes still
        // tracked must be built from the new children first.
        List<TrackedViewNode> before = children;
        children = collectChildren();
        Set<ViewReference> currentNodes = new HashSet<>();
        collectNodes(currentNodes);
        for (TrackedViewNode child : before) {
            // Each old child compares itself and its subtree against the set of current nodes, and
            // any node missing from the set has its stored values written back to its view.
            child.restoreRemovedNodes(false, currentNodes);
        }
    }

    @Override
    public void collectNodes(Set<ViewReference> collector) {
        // Walks depth-first and adds the children and all their descendants, but not this node.
        for (TrackedViewNode child : children) {
            collector.add(child);
            child.collectNodes(collector);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // Checks that the scheduler has started before it reads the view.
        scheduler.checkStarted();
        View current = viewRef.get();
        if (current == null) {
            // A cleared view is described as an empty JSON object, and its children are not
            // visited.
            return new JSONObject();
        }
        JSONObject json = buildViewJson(current);
        JSONArray components = this.bindingRegistry.describeView(current);

        // replace displayed values with the values stored for this view
        applyStoredValues(current, components);
        if (components.length() == 0) {
            ApptimizeLog.logInfo(className, strings[12] + current.getClass().getName());
        }
        JSONArray children = new JSONArray();
        for (ViewReference child : this.children) {
            children.put(child.toJson());
        }
        json.put(strings[13], children);

        json.put(strings[11], components);
        return json;
    }

    /**
     * For each component the registry described, the property is looked up by the name the
     * component holds. A value stored for that property wins over the component's own reported
     * value, and the winner is written back into the component.
     */
    private void applyStoredValues(View current, JSONArray components) throws JSONException {
        int i = 0;
        while (i < components.length()) {
            JSONObject component = components.getJSONObject(i);
            // find the property for this view
            ViewProperty property = bindingRegistry.findFor(current, component.getString(strings[15]));
            Object display;
            if (values.containsKey(property)) {
                display = values.get(property);
            } else {
                display = component.get(strings[17]);
            }
            component.put(strings[16], display);
            i++;
        }
    }

    @Override
    public ViewMatchSet getViewState() {
        return result;
    }

    @Override
    public List<AttributeMap> getViewPath() {
        View current = viewRef.get();
        if (current == null) {
            // Returns an empty list when the view is gone, which also drops the parent's part of
            // the path.
            return new ArrayList<>();
        }
        // The parent's path is built first and this view's selector is then appended, so the list
        // runs from the root down to this view.
        List<AttributeMap> collector = parent.getViewPath();
        collector.add(selectorFor(current));
        return collector;
    }

    /**
     * Returns a selector for this view's class at its index within the parent.
     */
    protected AttributeMap selectorFor(View view) {
        return AttributeMaps.create(view.getClass(), strings[24], index);
    }

    private JSONObject buildViewJson(View current) throws JSONException {
        // Left and top are shifted by the offset from ViewUtils.getOffset, which gives the view's
        // position relative to that offset instead of only to its parent.
        Point location = ViewUtils.getOffset(current);
        JSONObject json = new JSONObject();
        json.put(strings[2], current.getLeft() + location.x);
        json.put(strings[7], current.getClass().getName());
        json.put(strings[8], AttributeMap.toJsonArray(getViewPath()));
        json.put(strings[1], getClickActions(current));
        json.put(strings[4], createDetails(current));
        json.put(strings[5], current.getWidth());
        json.put(strings[6], current.getTop() + location.y);
        json.put(strings[9], current.getHeight());
        json.put(strings[10], ViewUtils.getVisibility(current));
        if (!(current instanceof ViewGroup)) {
            return json;
        }
        // The clip-children flag is added only for a ViewGroup, and only on API level 18 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            json.put(strings[3], ViewGroupUtils.clipsChildren((ViewGroup) current));
        }
        return json;
    }

    private JSONObject createDetails(View view) {
        return new ViewEventsJson(this, view);
    }

    /**
     * Gives an array with one action when the view is clickable and an empty array otherwise; it
     * is protected so that subclasses can report other actions.
     */
    protected JSONArray getClickActions(View view) {
        JSONArray actions = new JSONArray();
        if (view.isClickable()) {
            actions.put(strings[23]);
        }
        return actions;
    }

    /**
     * Reapplies stored values to this view unless it is in the given set,
     * then recurses into the children.
     */
    @Override
    public void restoreRemovedNodes(boolean detach, Set<ViewReference> currentNodes) {
        // A frozen node skips the rest unless it is being detached, and its children are then not
        // visited either.
        if (this.frozen && !detach) {
            return;
        }
        // A node still present in the tree keeps its live values; only a node that dropped out of
        // the tree gets its stored values written back.
        if (!currentNodes.contains(this)) {
            applyAll();
        }

        for (ViewReference child : children) {
            // Children are always visited with detach false, so a frozen child stops the walk at
            // that child.
            child.restoreRemovedNodes(false, currentNodes);
        }
    }

    private void applyAll() {
        applyValues(Collections.emptySet());
    }

    void applyValues(Collection<ViewProperty> toSkip) {
        // Checks that this runs on the UI thread before it touches the view.
        scheduler.checkUiThread();
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        // mark that values are being applied so the resulting invocations are ignored
        boolean wasApplying = applying;
        // The previous flag is saved and restored in finally, so nested calls do not clear the
        // flag early and an exception still resets it.
        applying = true;
        try {
            if (!values.isEmpty()) {
                for (Map.Entry<ViewProperty<?, ?, ?>, Object> pair : values.entrySet()) {
                    ViewProperty property = pair.getKey();
                    if (toSkip.contains(property))
                        continue;

                    boolean different = true;

                    // different starts as true, so when reading the property throws
                    // ViewPropertyException or JSONException, the stored value is written anyway.
                    try {
                        different = !JsonUtils.jsonEquals(property.read(view), pair.getValue());
                    } catch (ViewPropertyException e) {
                        ApptimizeLog.logDebug(className, strings[18] + property.getPropertyName(), e);
                    } catch (JSONException e) {
                        ApptimizeLog.logDebug(className, strings[19] + property.getPropertyName(), e);
                    }
                    // A value already equal to the stored one is not written again, which avoids
                    // needless setter calls on the view.
                    if (different) {
                        property.write(view, pair.getValue());
                    }
                }
            }
        } finally {
            applying = wasApplying;
        }
    }

    private void scheduleValue(final ViewProperty property) {
        // Throws IllegalStateException when called off the main thread.
        if (!AppUtils.isOnMainThread())
            throw new IllegalStateException(strings[14]);
        // Does nothing when no value is stored for the property or when the view is gone.
        if (!values.containsKey(property))
            return;

        final View current = viewRef.get();
        if (current == null) {
            return;
        }
        // The DropStoredValueTask is given this node, the property and the live view, and runs
        // through runGuarded on the scheduler.
        scheduler.runGuarded(new DropStoredValueTask(this, property, current));
    }


    private void attachListener() {
        View current = viewRef.get();
        if (current == null) {
            return;
        }
        // A ViewPropertyUpdateTask is posted on the view each time a result is applied.
        scheduler.runOnView(current, new ViewPropertyUpdateTask(this, current));
    }

    /**
     * Called when a mutating method was invoked on a property of the view.
     *
     * @param property the property whose value changed
     * @param method the mutating method that was called
     */
    @Override
    public void onPropertySet(ViewProperty property, Method method) {
        //prevent reentrant changes and notifications about
        //changes to values that are currently being set
        if (applying)
            return;
        // A property already in pending is skipped, so a setter fired while this change is handled
        // does not start it again.
        if (pending.contains(property))
            return;
        try {
            pending.add(property);
            if (BuildFlags.traceInvocations) {
                InvocationTracer.trace(property, method);
            }
            // The stored value is scheduled before the state is recomputed.
            scheduleValue(property);
            updateState();
        } finally {
            // The property is removed in finally, so it leaves pending even when scheduleValue
            // throws off the main thread.
            pending.remove(property);
        }
    }


    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void applyPendingPrimary() {
        for (LayoutItem item : items) {
            // Dispatches the triggered event of each item of the last applied result whose trigger
            // equals strings[25]; applyPendingSecondary does the same for strings[0].
            if (item.getTrigger().equals(strings[25])) {
                sink.dispatch(item.getTriggeredEvent());
            }
        }
    }

    @Override
    public void applyPendingSecondary() {
        for (LayoutItem item : items) {
            if (item.getTrigger().equals(strings[0])) {
                sink.dispatch(item.getTriggeredEvent());
            }
        }
    }
}
