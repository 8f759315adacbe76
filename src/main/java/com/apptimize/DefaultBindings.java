package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link ListenerModule}'s properties.
 */
final class DefaultBindings {
    private DefaultBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        ListenerModule.register(registry);
    }
}
