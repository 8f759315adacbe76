package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link ConfigModule}'s properties.
 */
final class FlagBindings {
    private FlagBindings() {
    }

    static void register(PropertyBindingRegistry registry, ResourceLoader resourceLoader) {
        ConfigModule.register(registry, resourceLoader);
    }
}
