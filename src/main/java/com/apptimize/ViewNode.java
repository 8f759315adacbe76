/*
 * Mirrors one Android View as a node in a tree: it holds the view weakly, builds its match state
 * by extending its parent provider's state with its own class-and-index path segment, and
 * dispatches the events of matched items. applyState pushes each new state down to the child
 * nodes, which read it back through their provider, then refreshes layout items and schedules a
 * binding task. originalValues keeps each overridden property's earlier value so revertOverrides
 * and revertOverride can restore it when a node leaves the tree or app code sets the property.
 * buildJson serializes the view, its properties and, recursively, its children.
 */
package com.apptimize;

import android.graphics.Point;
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

public class ViewNode implements TrackedViewNode {
    final static String TAG = ViewNode.class.getSimpleName();

    /**
     * Held weakly so the node does not keep the view alive; each method that reads it checks for
     * null first and returns an empty result or does nothing.
     */
    private final WeakReference<View> viewRef;

    /**
     * The parent whose view state and path this node extends; rebind replaces it only while the
     * node is unlocked.
     */
    private ViewReference stateProvider;

    /**
     * Once set, rebind keeps the current provider and index, and restoreRemovedNodes skips this
     * node unless it is called as top level.
     */
    private boolean locked = false;

    /**
     * Position of the view among its parent's children; it goes into this node's path segment.
     */
    private Integer index;

    private final ActionDispatcher actionDispatcher;

    private final ViewTrackerRegistry registry;

    final PropertyBindingRegistry propertyRegistry;

    private final ActivityTaskRunner eventBus;

    private List<TrackedViewNode> childNodes;

    private Integer lastHash = null;

    ViewMatchSet viewState;

    /**
     * Replaced on every applyState; applyPendingPrimary and applyPendingSecondary dispatch from it
     * by trigger.
     */
    private List<LayoutItem> layoutItems = new ArrayList<LayoutItem>();

    /**
     * Maps each overridden property to its value from before the override; reverting compares
     * against it and applyOverrides reports it.
     */
    Map<ViewProperty<?,?,?>, Object> originalValues;

    /**
     * True while revertOverrides runs, so onPropertySet ignores property notifications during that
     * time.
     */
    boolean applying = false;

    /**
     * Keys that onPropertySet is handling right now, so a nested notification for the same key
     * returns at once.
     */
    private Set<ViewProperty<?,?,?>> activeKeys = new HashSet<ViewProperty<?, ?, ?>>();

    /**
     * Message and JSON key text built once at class load; the code picks entries by index.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Decodes an obfuscated string by XOR-ing each char with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5, so characters 0, 5 and 10 share one key
            // and the cycle repeats.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 98;
                    break;
            }
            // XOR is its own inverse, so running the routine twice on a string gives back the
            // input.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical instance, so equal results share one object.
        return new String(chars).intern();
    }

    /**
     * The property registry, task runner and dispatcher are taken from the registry once; the
     * state starts empty, so a first applyState with an empty new state does nothing.
     */
    public ViewNode(View view, ViewReference stateProvider, Integer index, ViewTrackerRegistry registry) {
        viewRef = new WeakReference<View>(view);
        this.stateProvider = stateProvider;
        this.index = index;
        originalValues = new HashMap<ViewProperty<?,?,?>, Object>();
        this.registry = registry;
        this.propertyRegistry = registry.getPropertyRegistry();
        eventBus = registry.getActivityRunner();
        actionDispatcher = registry.getActionDispatcher();
        childNodes = new ArrayList<TrackedViewNode>();
        viewState = ViewMatchSet.newEmpty();

        if (ViewTrackerRegistry.debugEnabled) {
            SdkTask.counter++;
        }
    }

    // Grow the tree to pick up any view changes.
    @Override
    public void initialize() {
        // State is computed before the children are collected, so each new child, which uses this
        // node as its provider, reads the current state.
        updateState();
        childNodes = collectChildNodes();
    }

    @Override
    public void rebind(ViewReference stateProvider, Integer index) {
        // A locked node keeps its provider and index but still recomputes its state.
        if (!locked) {
            this.stateProvider = stateProvider;
            this.index = index;
        }
        updateState();
    }

    @Override
    public void lock() {
        locked = true;
    }

    private ViewMatchSet createViewState() {
        View view = viewRef.get();
        if (view == null)
            return ViewMatchSet.newEmpty();

        // Extends the parent's state with this view's path segment; the value source gets
        // originalValues as well as the view.
        return stateProvider.getViewState().expandAndMatch(createViewPath(view), new ViewValueSource(propertyRegistry, view, originalValues));
    }

    // Update the view's state; if any actions match, dispatch them.
    @Override
    public void updateState() {
        applyState(createViewState());
    }

    // Apply the given state to the view.
    private void applyState(ViewMatchSet newState) {
        // With both states empty there is nothing to update, dispatch or bind, so the whole pass
        // is skipped.
        if (viewState.isEmpty() && newState.isEmpty()) {
            return;
        }
        // Logs the index and the item count of the previous state, before it is replaced.
        DebugLog.logDetailWithStack(STRINGS[20] + index + STRINGS[19] + viewState.collectAll().size(), viewRef.get());

        // Assigned before the children update, because each child's createViewState reads this
        // field through its provider.
        viewState = newState;

        for (TrackedViewNode child : childNodes) {
            child.updateState();

            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }

        // Each matched item's event is dispatched once per apply pass.
        for (Item item : viewState.collectAll()) {
            DebugLog.logDetail(STRINGS[21], item);
            actionDispatcher.dispatch(item.getEvent());

            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }
        layoutItems = viewState.getLayoutItems();
        notifyViewChanged();
        // Records the first key of the state just applied.
        lastHash = newState.firstKey();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    protected List<TrackedViewNode> collectChildNodes() {
        List<TrackedViewNode> list = new ArrayList<TrackedViewNode>();
        View view = viewRef.get();
        if (view == null)
            return list;

        // Only a ViewGroup has children; any other view yields an empty list.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                // A child gets a tracker only when registry.isUnsupportedView returns true for it;
                // i counts skipped children too, so a node's index always equals its getChildAt
                // position.
                if (registry.isUnsupportedView(viewGroup.getChildAt(i)) || ViewTrackerRegistry.debugEnabled) {
                    list.add(registry.getOrCreateTracker(viewGroup.getChildAt(i), this, i));
                }

                if (ViewTrackerRegistry.debugEnabled) {
                    break;
                }
            }
        }

        return list;
    }

    // Update the state, re-collect the children and restore the values of the views that left.
    @Override
    public void refresh() {
        // collectNodes runs after childNodes is replaced, so the set holds the current tree; each
        // previous child then reverts the overrides of any of its nodes missing from that set.
        updateState();
        List<TrackedViewNode> oldNodes = childNodes;
        childNodes = collectChildNodes();
        Set<ViewReference> allOld = new HashSet<ViewReference>();
        collectNodes(allOld);
        for (TrackedViewNode oldNode : oldNodes) {
            oldNode.restoreRemovedNodes(false, allOld);
            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }
    }

    @Override
    public void collectNodes(Set<ViewReference> nodes) {
        // Depth first: each node is added before its descendants, and the set drops duplicates.
        for (TrackedViewNode node : childNodes) {
            nodes.add(node);
            node.collectNodes(nodes);

            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }
    }

    private JSONObject buildJson() throws JSONException {
        // Checked before anything is read from the view.
        eventBus.checkStarted();
        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject viewJson = describeView(view);

        JSONArray childrenJson = new JSONArray();
        JSONArray propertiesJson = propertyRegistry.describeView(view);

        // Runs before the empty check, which only logs when the registry described no properties.
        applyOverrides(view, propertiesJson);

        if (propertiesJson.length() == 0) {
            ApptimizeLog.logForcedVerbose(TAG, STRINGS[22] + view.getClass().getName());
        }

        for (ViewReference subView : childNodes) {
            // Each child serializes itself and its own subtree through toJson.
            childrenJson.put(subView.toJson());

            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }

        viewJson.put(STRINGS[23], childrenJson);
        viewJson.put(STRINGS[24], propertiesJson);
        return viewJson;
    }

    // add each property's overridden value, or else its current value, to its JSON
    private void applyOverrides(View view, JSONArray jArr) throws JSONException {
        // For each described property, looks it up by name; if an earlier value is stored it is
        // written into a second field, otherwise the entry's own value is copied there, so a
        // property overridden from 10 to 20 reports 10.
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj =  jArr.getJSONObject(i);
            Object value;

            ViewProperty property  = propertyRegistry.findFor(view, jObj.getString(STRINGS[14]));
            if (originalValues.containsKey(property)) {
                value = originalValues.get(property);

                if (ViewTrackerRegistry.debugEnabled) {
                    value = jObj.get(STRINGS[13]);
                }
            }
            else {
                value = jObj.get(STRINGS[13]);
            }

            jObj.put(STRINGS[15], value);

            if (ViewTrackerRegistry.debugEnabled) break;
        }
    }

    @Override
    public ViewMatchSet getViewState() {
        return viewState;
    }

    @Override
    public List<AttributeMap> getViewPath() {
        View view = viewRef.get();
        if (view == null)
            return new ArrayList<AttributeMap>();
        // The parent's path with this view's segment appended, giving the root-to-view chain.
        List<AttributeMap> ret = stateProvider.getViewPath();
        ret.add(createViewPath(view));
        return ret;
    }

    protected AttributeMap createViewPath(View view) {
        // Two siblings of the same class get different segments because the index differs.
        return AttributeMaps.create(view.getClass(), STRINGS[26], index);
    }

    private JSONObject describeView(View v) throws JSONException {
        // Left and top are shifted by the offset, so a left of 20 with an x offset of 100 is
        // reported as 120.
        Point offset = ViewUtils.getOffset(v);
        JSONObject json = new JSONObject();

        if (Flags.describeViews) {
            // JSONObject.quote wraps the text in quotes and escapes it.
            json.put(STRINGS[0], JSONObject.quote(v.toString()));
        }

        json.put(STRINGS[9], v.getLeft() + offset.x);
        json.put(STRINGS[7], v.getClass().getName());
        json.put(STRINGS[8], AttributeMap.toJsonArray(getViewPath()));
        json.put(STRINGS[1], clickableEvents(v));
        json.put(STRINGS[10], createEventsJson(v));

        json.put(STRINGS[2], v.getWidth());
        json.put(STRINGS[4], v.getTop() + offset.y);
        json.put(STRINGS[5], v.getHeight());
        json.put(STRINGS[6], ViewUtils.getVisibility(v));

        if (v instanceof ViewGroup) {
            // The clipping flag is added only for ViewGroups.
            json.put(STRINGS[3], ViewGroupUtils.clipsChildren((ViewGroup)v));
        }

        return json;
    }

    private JSONObject createEventsJson(View v) {
        return new ViewEventsJson(this, v);
    }

    protected JSONArray clickableEvents(View v) {
        JSONArray arr = new JSONArray();

        // Holds one entry when the view is clickable, otherwise stays empty.
        if (v.isClickable())
            arr.put(STRINGS[11]);

        return arr;
    }

    @Override
    public void restoreRemovedNodes(boolean isTopLevel, Set<ViewReference> originalNodes) {
        // Locked nodes are left alone unless the call starts at them as the top level.
        if (locked && !isTopLevel)
            return;

        // A node missing from the set has left the tree, so its overrides are reverted.
        if (!(originalNodes.contains(this))) {
            applyDefaults();
        }

        for (ViewReference child : childNodes) {
            // Children are always visited as non-top-level, so locked descendants are skipped.
            child.restoreRemovedNodes(false, originalNodes);

            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }
    }

    // Revert every override whose value differs from the view's current one.
    private void applyDefaults() {
        // An empty set skips no key, so every differing override is reverted.
        revertOverrides(Collections.<ViewProperty>emptySet());
    }

    // Revert the overrides whose keys are not in seenKeys, if their values differ.
    void revertOverrides(Collection<ViewProperty> seenKeys) {
        eventBus.checkUiThread();

        final View v = viewRef.get();
        if (v == null)
            return;

        // The previous flag is restored in finally, so a nested call does not clear an outer one
        // even if a revert throws.
        boolean previousDirty = applying;
        applying = true;
        try {
            if (!originalValues.isEmpty()) {
                for (Map.Entry<ViewProperty<?,?,?>, Object> override : originalValues.entrySet()) {
                    ViewProperty<?,?,?> key = override.getKey();
                    if (seenKeys.contains(key) && !ViewTrackerRegistry.debugEnabled) {
                        continue;
                    }

                    // don't revert if the values are the same
                    boolean isDirty = true;
                    try {
                        // Equal current and stored values need no restore; a failed read leaves
                        // isDirty true, so the restore is still posted.
                        if (JsonUtils.jsonEquals(key.read(v), override.getValue()))
                            isDirty = false;
                    } catch (ViewPropertyException e) {
                        ApptimizeLog.logWarning(TAG, STRINGS[17] + key.getPropertyName(), e);
                    } catch (JSONException e) {
                        ApptimizeLog.logWarning(TAG, STRINGS[16] + key.getPropertyName(), e);
                    }
                    if (isDirty) {
                        final Object value = override.getValue();
                        // Posted to the view rather than run inline.
                        eventBus.postToView(v, new PropertyRestoreTask(this, key, v, value));
                    }

                    if (ViewTrackerRegistry.debugEnabled) {
                        break;
                    }
                }
            }
        } finally {
            applying = previousDirty;
        }
    }

    // Remove a single override, returning old value to default.
    private void revertOverride(ViewProperty key) {
        // Unlike revertOverrides, this throws when not on the main thread.
        if (!AppUtils.isOnMainThread())
            throw new IllegalStateException(STRINGS[18]);

        // With no stored value there is nothing to revert.
        if (!originalValues.containsKey(key))
            return;
        final View v = viewRef.get();
        if (v == null)
            return;

        eventBus.runGuarded(new OverrideRemovalTask(this, key, v));
    }

    private void notifyViewChanged() {
        final View v = viewRef.get();
        if (v == null)
            return;
        // Skipped once the view is collected.
        eventBus.runOnView(v, new ViewBindingTask(this, v));
    }

    @Override
    public void onPropertySet(ViewProperty key, Method sdkMethod) {
        // Notifications raised while overrides are being reverted are ignored.
        if (applying)
            return;

        if (activeKeys.contains(key)) {
            return;
        }

        try {
            // The key is marked before the revert and the state update, and finally unmarks it
            // even if either throws.
            activeKeys.add(key);

            if (Flags.guardReentry) {
                StackGuard.checkReentry(key, sdkMethod);
            }

            // The override is reverted first, then the state is recomputed.
            revertOverride(key);
            updateState();
        } finally {
            activeKeys.remove(key);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void applyPendingPrimary() {
        for (LayoutItem item : layoutItems) {
            // Dispatches the triggered event of each layout item whose trigger matches this entry;
            // applyPendingSecondary does the same for a different entry.
            if(item.getTrigger().equals(STRINGS[12])) {
                actionDispatcher.dispatch(item.getTriggeredEvent());
            }

            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }
    }

    @Override
    public void applyPendingSecondary() {
        for (LayoutItem item : layoutItems) {
            if(item.getTrigger().equals(STRINGS[25])) {
                actionDispatcher.dispatch(item.getTriggeredEvent());
            }

            if (ViewTrackerRegistry.debugEnabled) {
                break;
            }
        }
    }

}
