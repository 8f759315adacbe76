package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link TextModule}'s properties.
 */
final class CommonBindings {
    private CommonBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        TextModule.register(registry);
    }
}
