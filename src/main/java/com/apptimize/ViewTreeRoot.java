/*
 * A root of a tracked view tree for an activity's decor view, an owner's view or an object's view.
 * It keeps a scope attribute map, the match set narrowed to that scope, and a TrackedViewNode
 * delegate that the tracker registry attaches. The constructor checks that the activity runner has
 * started, computes the view state, attaches the delegate and refreshes it. rebind and
 * applyChangeSet recompute the state and refresh again. Node collection, JSON and restoring are
 * passed to the delegate.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeRoot implements ViewReference {
    public final TrackedViewNode delegate;
    private ViewMatchSet viewState;
    private AttributeMap scope;
    private static final String[] strings;
    private static final String logTag = ViewTreeRoot.class.getSimpleName();

    static {
        // Each entry is XOR-decoded with a five-value repeating key.
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key for each character depends on its position modulo 5, so positions 0, 5
                // and 10 share one key.
                switch (position % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interning lets equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private ViewTreeRoot(AttributeMap scope, View view, ViewMatchSet viewMatchSet, ViewTrackerRegistry trackerRegistry) {
        // This check runs before any field is set or any tracker is attached.
        trackerRegistry.getActivityRunner().checkStarted();
        this.scope = scope;
        // The view state is set before attachTracker hands this root to the delegate and refresh
        // runs, so that step never finds it unset.
        this.viewState = createViewState(viewMatchSet);
        this.delegate = trackerRegistry.attachTracker(view, this, null);
        this.delegate.refresh();
    }

    public static ViewTreeRoot createForActivity(Activity activity, ViewMatchSet viewMatchSet, ViewTrackerRegistry trackerRegistry) {
        // An activity root's scope holds the activity's class with no second class, and its view
        // is the window's decor view.
        return new ViewTreeRoot(AttributeMaps.create(strings[2], activity.getClass(), null), ViewUtils.rootViewOf(activity), viewMatchSet, trackerRegistry);
    }

    public static ViewTreeRoot createForView(ValueHolder valueHolder, Activity activity, View view, ViewMatchSet viewMatchSet, ViewTrackerRegistry trackerRegistry) {
        // The scope pairs the held value's class with its activity's class.
        return new ViewTreeRoot(AttributeMaps.create(strings[0], valueHolder.getValue().getClass(), activity.getClass()), view, viewMatchSet, trackerRegistry);
    }

    public static ViewTreeRoot createForObject(Object obj, View view, Integer index, ViewMatchSet viewMatchSet, ViewTrackerRegistry trackerRegistry) {
        ViewTreeRoot viewExperiment = new ViewTreeRoot(AttributeMaps.create(strings[1], obj.getClass(), null, index), view, viewMatchSet, trackerRegistry);
        // Only object roots take an index in their scope, and their delegate is locked after its
        // first refresh.
        viewExperiment.delegate.lock();
        return viewExperiment;
    }

    private ViewMatchSet createViewState(ViewMatchSet viewMatchSet) {
        // The full match set is narrowed to the entries that match this root's scope, with a
        // NullLookup as the second argument.
        return viewMatchSet.matchAgainst(getScope(), new NullLookup());
    }

    @Override
    public ViewMatchSet getViewState() {
        return this.viewState;
    }

    @Override
    public void collectNodes(Set<ViewReference> set) {
        // The delegate node goes into the set, not this root, and then its own subtree is
        // collected.
        set.add(this.delegate);
        this.delegate.collectNodes(set);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return delegateJson();
    }

    private JSONObject delegateJson() throws JSONException {
        return this.delegate.toJson();
    }

    @Override
    public List<AttributeMap> getViewPath() {
        // A root's path always has exactly one entry, its scope.
        ArrayList path = new ArrayList();
        path.add(getScope());
        return path;
    }

    private AttributeMap getScope() {
        return this.scope;
    }

    public void rebind(AttributeMap scope, ViewMatchSet viewMatchSet) {
        // The scope is replaced first, so the new match set is matched against the new scope.
        this.scope = scope;
        applyChangeSet(viewMatchSet);
    }

    @Override
    public void restoreRemovedNodes(boolean detach, Set<ViewReference> set) {
        // The root always passes true as the top-level flag, whatever it receives.
        this.delegate.restoreRemovedNodes(true, set);
    }

    public void applyChangeSet(ViewMatchSet viewMatchSet) {
        this.viewState = createViewState(viewMatchSet);
        this.delegate.refresh();
    }
}
