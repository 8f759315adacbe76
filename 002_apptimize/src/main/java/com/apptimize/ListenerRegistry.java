package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The views that other objects own (outside an activity's content): each owner whose view is attached or detached
 * is told to the registered binders on the runner, wrapped as a {@link ValueHolder}.
 */
class ListenerRegistry {
    private final ActivityTaskRunner executor;
    private final TaskRunner config;
    private final List<ViewBinder> binders = new CopyOnWriteArrayList<ViewBinder>();

    ListenerRegistry(ActivityTaskRunner executor, TaskRunner config) {
        this.executor = executor;
        this.config = config;
    }

    void register(ViewBinder binder) {
        binders.add(binder);
    }

    void onViewAttached(Object owner, final View view) {
        final ValueHolder holder = new ValueHolder(owner, null);
        executor.scheduleNow(new Task2() {
            @Override
            public void run() {
                for (ViewBinder binder : binders) {
                    binder.bindView(holder, view);
                }
            }
        });
    }

    void onViewDetached(Object owner) {
        final ValueHolder holder = new ValueHolder(owner, null);
        executor.scheduleNow(new Task2() {
            @Override
            public void run() {
                for (ViewBinder binder : binders) {
                    binder.unbindView(holder);
                }
            }
        });
    }
}
