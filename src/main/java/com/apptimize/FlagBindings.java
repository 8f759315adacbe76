package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link TextScaleXModule}'s properties.
 */
final class FlagBindings {
    private FlagBindings() {
    }

    static void register(PropertyBindingRegistry registry, ResourceLoader resourceLoader) {
        TextScaleXModule.register(registry, resourceLoader);
    }
}
