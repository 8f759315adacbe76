package com.apptimize;

/**
 * The name under which {@link ActivityTracker} registers {@link HintModule}'s properties.
 */
final class ExtendedBindings {
    private ExtendedBindings() {
    }

    static void register(PropertyBindingRegistry registry) {
        HintModule.register(registry);
    }
}
