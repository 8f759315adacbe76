package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link ScrollModule}'s properties.
 */
final class WidgetBindings {
    private WidgetBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        ScrollModule.register(registry);
    }
}
