package com.apptimize;

/**
 * View properties of the visual editor: the checked state of compound buttons.
 */
final class CheckedStateModule {
    private CheckedStateModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        CompoundButtonBindings.registerCheckedBinding(registry);
    }
}
