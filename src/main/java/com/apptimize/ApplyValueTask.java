package com.apptimize;

import android.view.View;

/**
 * App code has set a changed property: the saved original is stale, so it is dropped and
 * the next apply saves the app's value as the original.
 */
class ApplyValueTask extends SdkTask {
    final BasicViewNode binding;
    final ViewProperty<?, ?, ?> relation;
    final View view;

    ApplyValueTask(BasicViewNode binding, ViewProperty<?, ?, ?> relation, View view) {
        this.binding = binding;
        this.relation = relation;
        this.view = view;
    }

    @Override
    public void run() {
        binding.values.remove(relation);
    }
}
