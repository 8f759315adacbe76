package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The views that other objects own (outside an activity's content): the binders told of each owner whose view is
 * attached or detached (as a {@link ValueHolder}). The framework hooks that would report those owners are not in
 * this build.
 */
class ListenerRegistry {
    private final ActivityTaskRunner executor;
    private final TaskRunner sdkContext;
    private final List<ViewBinder> binders = new CopyOnWriteArrayList<ViewBinder>();

    ListenerRegistry(ActivityTaskRunner executor, TaskRunner sdkContext) {
        this.executor = executor;
        this.sdkContext = sdkContext;
    }

    void register(ViewBinder binder) {
        binders.add(binder);
    }
}
