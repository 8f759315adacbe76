package com.apptimize;

import android.view.View;

/**
 * Writes a property's saved original value back to the view.
 */
class PropertyRestoreTask extends SdkTask {
    final ViewNode node;
    final ViewProperty<?, ?, ?> key;
    final View view;
    final Object value;

    PropertyRestoreTask(ViewNode node, ViewProperty<?, ?, ?> key, View view, Object value) {
        this.node = node;
        this.key = key;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        // the node ignores the setter calls of its own writes
        boolean wasDirty = node.applying;
        node.applying = true;
        try {
            key.write(view, value);
        } finally {
            node.applying = wasDirty;
        }
    }
}
