package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link ObjectModule}'s properties.
 */
final class ExtendedBindings {
    private ExtendedBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        ObjectModule.register(registry);
    }
}
