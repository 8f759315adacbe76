package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link HighlightColorModule}'s properties.
 */
final class AdditionalBindings {
    private AdditionalBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        HighlightColorModule.register(registry);
    }
}
