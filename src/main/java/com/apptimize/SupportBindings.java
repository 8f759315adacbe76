package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link DisplayModule}'s properties.
 */
final class SupportBindings {
    private SupportBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        DisplayModule.register(registry);
    }
}
