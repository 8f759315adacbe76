package com.apptimize;

import android.view.View;

/**
 * App code has set a changed property: the saved original is stale, so it is dropped and
 * the next apply saves the app's value as the original.
 */
class DropStoredValueTask extends SdkTask {
    final BasicViewNode binding;
    final ViewProperty<?, ?, ?> property;
    final View view;

    DropStoredValueTask(BasicViewNode binding, ViewProperty<?, ?, ?> property, View view) {
        this.binding = binding;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        binding.values.remove(property);
    }
}
