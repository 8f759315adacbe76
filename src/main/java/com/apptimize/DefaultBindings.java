package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link CheckedStateModule}'s properties.
 */
final class DefaultBindings {
    private DefaultBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        CheckedStateModule.register(registry);
    }
}
