package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * After a child is added to a tracked group, refreshes the group's node.
 */
class AddViewHook extends MethodInterceptor {
    final AddViewHookInstaller owner;

    AddViewHook(AddViewHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object thisObj, Object[] args) {
        TrackedViewNode node = thisObj instanceof View ? owner.registry.getTracker((View) thisObj) : null;
        if (node != null) {
            owner.registry.getActivityRunner().scheduleNow(new NodeExecutionTask(this, node));
        }
    }
}
