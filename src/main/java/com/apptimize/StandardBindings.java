package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link WindowModule}'s properties.
 */
final class StandardBindings {
    private StandardBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        WindowModule.register(registry);
    }
}
