package com.apptimize;

import android.view.View;

/**
 * View properties of the visual editor: whether views take input: enabled and clickable.
 */
final class EventModule {
    private EventModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.registerAndBind(ViewProperty.of("enabled", PropertyType.BOOLEAN, TypeIdentity.of(Boolean.class),
                AccessorFactory.<Boolean, View>create(View.class, boolean.class, "Enabled")));
        registry.registerAndBind(ViewProperty.of("clickable", PropertyType.BOOLEAN, TypeIdentity.of(Boolean.class),
                AccessorFactory.<Boolean, View>create(View.class, boolean.class, "Clickable")));
    }
}
