package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link EventModule}'s properties.
 */
final class ContainerBindings {
    private ContainerBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        EventModule.register(registry);
    }
}
