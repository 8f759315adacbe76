package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link ActivityModule}'s properties.
 */
final class CommonBindings {
    private CommonBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        ActivityModule.register(registry);
    }
}
