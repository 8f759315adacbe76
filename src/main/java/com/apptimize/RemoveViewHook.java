package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * After a child is removed from a tracked group, refreshes the group's node.
 */
class RemoveViewHook extends MethodInterceptor {
    final RemoveViewHookInstaller owner;

    RemoveViewHook(RemoveViewHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object thisObj, Object[] args) {
        TrackedViewNode node = thisObj instanceof View ? owner.registry.getTracker((View) thisObj) : null;
        if (node != null) {
            owner.registry.getActivityRunner().scheduleNow(new NodeRunTask(this, node));
        }
    }
}
