package com.apptimize;

import android.view.View;

/**
 * View properties of the visual editor: whether a view keeps the screen on while it is shown.
 */
final class WindowModule {
    private WindowModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.registerAndBind(ViewProperty.of("keepScreenOn", PropertyType.BOOLEAN, TypeIdentity.of(Boolean.class),
                AccessorFactory.<Boolean, View>create(View.class, boolean.class, "KeepScreenOn")));
    }
}
