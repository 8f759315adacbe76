package com.apptimize;

import android.view.View;

/**
 * App code has set a changed property: the saved original is stale, so it is dropped and
 * the next apply saves the app's value as the original.
 */
class OverrideRemovalTask extends SdkTask {
    final ViewNode node;
    final ViewProperty<?, ?, ?> key;
    final View view;

    OverrideRemovalTask(ViewNode node, ViewProperty<?, ?, ?> key, View view) {
        this.node = node;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        node.originalValues.remove(key);
    }
}
