package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ViewExperiment implements ViewReference {
    public final ChildItem delegate;
    private ViewMatchSet registry;
    private ValueComparator scope;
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

    private ViewExperiment(ValueComparator valueComparator, View view, ViewMatchSet viewMatchSet, ChildFilter childFilter) {
        childFilter.getEnvironment().checkState();
        this.scope = valueComparator;
        this.registry = createRegistry(viewMatchSet);
        this.delegate = childFilter.createItem(view, this, null);
        this.delegate.refresh();
    }

    public static ViewExperiment createForActivity(Activity activity, ViewMatchSet viewMatchSet, ChildFilter childFilter) {
        return new ViewExperiment(ComparatorFactory.create(strings[2], activity.getClass(), null), ViewUtils.rootViewOf(activity), viewMatchSet, childFilter);
    }

    public static ViewExperiment createForView(ValueHolder valueHolder, Activity activity, View view, ViewMatchSet viewMatchSet, ChildFilter childFilter) {
        return new ViewExperiment(ComparatorFactory.create(strings[0], valueHolder.getValue().getClass(), activity.getClass()), view, viewMatchSet, childFilter);
    }

    public static ViewExperiment createForObject(Object obj, View view, Integer num, ViewMatchSet viewMatchSet, ChildFilter childFilter) {
        ViewExperiment viewExperiment = new ViewExperiment(ComparatorFactory.create(strings[1], obj.getClass(), null, num), view, viewMatchSet, childFilter);
        viewExperiment.delegate.finishSetup();
        return viewExperiment;
    }

    private ViewMatchSet createRegistry(ViewMatchSet viewMatchSet) {
        return viewMatchSet.matchAgainst(getScope(), new NullLookup());
    }

    @Override // com.apptimize.ViewReference
    public ViewMatchSet getRegistry() {
        return this.registry;
    }

    @Override // com.apptimize.ViewReference
    public void collectDependencies(Set<ViewReference> set) {
        set.add(this.delegate);
        this.delegate.collectDependencies(set);
    }

    @Override // com.apptimize.ViewReference
    public JSONObject toJson() {
        return delegateJson();
    }

    private JSONObject delegateJson() {
        return this.delegate.toJson();
    }

    @Override // com.apptimize.ViewReference
    public List<ValueComparator> getScopes() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(getScope());
        return arrayList;
    }

    private ValueComparator getScope() {
        return this.scope;
    }

    public void rebind(ValueComparator valueComparator, ViewMatchSet viewMatchSet) {
        this.scope = valueComparator;
        updateRegistry(viewMatchSet);
    }

    @Override // com.apptimize.ViewReference
    public void collectLinked(boolean z, Set<ViewReference> set) {
        this.delegate.collectLinked(true, set);
    }

    public void updateRegistry(ViewMatchSet viewMatchSet) {
        this.registry = createRegistry(viewMatchSet);
        this.delegate.refresh();
    }
}
