package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link ContextModule}'s properties.
 */
final class AdditionalBindings {
    private AdditionalBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        ContextModule.register(registry);
    }
}
