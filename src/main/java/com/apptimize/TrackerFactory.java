package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sorts out the "compound" groups, whose children carry their position in their layout params,
 * which {@link ReflectiveChildCollector} reads.
 */
class TrackerFactory {
    private static final Map<View, Boolean> compoundViews = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    private final ViewTrackerRegistry registry;
    private final ClassLoader classLoader;
    private final TaskRunner sdkContext;
    private final ViewCallbackInstaller installer;

    TrackerFactory(ViewTrackerRegistry registry, ClassLoader classLoader, TaskRunner sdkContext) {
        this.registry = registry;
        this.classLoader = classLoader;
        this.sdkContext = sdkContext;
        this.installer = new ViewCallbackInstaller(classLoader);
    }

    // The fragment callbacks of the app's classes go to this listener (once the hooks are installed).
    void register(ViewListener listener) {
        installer.setCallback(listener);
    }

    // Probes a group's first child's layout params before a tracker is picked for the group.
    void prepareView(View view) {
        if (!(view instanceof ViewGroup) || compoundViews.containsKey(view)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        if (group.getChildCount() > 0 && group.getChildAt(0).getLayoutParams() != null) {
            compoundViews.put(view, ReflectiveChildCollector.hasIndexField(group.getChildAt(0).getLayoutParams()));
        }
    }

    static boolean isCompound(View view) {
        return Boolean.TRUE.equals(compoundViews.get(view));
    }
}
