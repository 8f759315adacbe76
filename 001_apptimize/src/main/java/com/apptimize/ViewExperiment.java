package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewExperiment implements ViewReference {
    public final ViewTracker2 delegate;
    private ViewMatchSet registry;
    private AttributeMap scope;
    private static final String[] strings;
    private static final String logTag = ViewExperiment.class.getSimpleName();

    static {
        // Each entry is XOR-decoded with a five-value repeating key.
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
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
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private ViewExperiment(AttributeMap valueComparator, View view, ViewMatchSet viewMatchSet, ViewTrackerRegistry childFilter) {
        childFilter.getEventBus().checkStarted();
        this.scope = valueComparator;
        this.registry = createRegistry(viewMatchSet);
        this.delegate = childFilter.attachTracker(view, this, null);
        this.delegate.refresh();
    }

    public static ViewExperiment createForActivity(Activity activity, ViewMatchSet viewMatchSet, ViewTrackerRegistry childFilter) {
        return new ViewExperiment(AttributeMaps.create(strings[2], activity.getClass(), null), ViewUtils.rootViewOf(activity), viewMatchSet, childFilter);
    }

    public static ViewExperiment createForView(ValueHolder valueHolder, Activity activity, View view, ViewMatchSet viewMatchSet, ViewTrackerRegistry childFilter) {
        return new ViewExperiment(AttributeMaps.create(strings[0], valueHolder.getValue().getClass(), activity.getClass()), view, viewMatchSet, childFilter);
    }

    public static ViewExperiment createForObject(Object obj, View view, Integer num, ViewMatchSet viewMatchSet, ViewTrackerRegistry childFilter) {
        ViewExperiment viewExperiment = new ViewExperiment(AttributeMaps.create(strings[1], obj.getClass(), null, num), view, viewMatchSet, childFilter);
        viewExperiment.delegate.lock();
        return viewExperiment;
    }

    private ViewMatchSet createRegistry(ViewMatchSet viewMatchSet) {
        return viewMatchSet.matchAgainst(getScope(), new NullLookup());
    }

    @Override // com.apptimize.ViewReference
    public ViewMatchSet getViewState() {
        return this.registry;
    }

    @Override // com.apptimize.ViewReference
    public void collectNodes(Set<ViewReference> set) {
        set.add(this.delegate);
        this.delegate.collectNodes(set);
    }

    @Override // com.apptimize.ViewReference
    public JSONObject toJson() throws JSONException {
        return delegateJson();
    }

    private JSONObject delegateJson() throws JSONException {
        return this.delegate.toJson();
    }

    @Override // com.apptimize.ViewReference
    public List<AttributeMap> getViewPath() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(getScope());
        return arrayList;
    }

    private AttributeMap getScope() {
        return this.scope;
    }

    public void rebind(AttributeMap valueComparator, ViewMatchSet viewMatchSet) {
        this.scope = valueComparator;
        updateRegistry(viewMatchSet);
    }

    @Override // com.apptimize.ViewReference
    public void refreshIfDirty(boolean z, Set<ViewReference> set) {
        this.delegate.refreshIfDirty(true, set);
    }

    public void updateRegistry(ViewMatchSet viewMatchSet) {
        this.registry = createRegistry(viewMatchSet);
        this.delegate.refresh();
    }

    // ActivityTracker's name for updateRegistry.
    public void applyMatches(ViewMatchSet viewMatchSet) {
        updateRegistry(viewMatchSet);
    }
}
