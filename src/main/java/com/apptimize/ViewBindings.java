package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link LayoutModule}'s properties.
 */
final class ViewBindings {
    private ViewBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        LayoutModule.register(registry);
    }
}
