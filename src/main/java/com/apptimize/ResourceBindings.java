package com.apptimize;

import android.content.res.Resources;

/**
 * The name under which {@link ActivityTracker} registers {@link ResourceModule}'s properties.
 */
final class ResourceBindings {
    private ResourceBindings() {
    }

    static void register(PropertyBindingRegistry registry, Resources resources) {
        ResourceModule.register(registry, resources);
    }
}
