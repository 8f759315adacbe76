package com.apptimize;

import android.content.res.Resources;

/**
 * The name under which {@link ActivityTracker} registers {@link ViewModule}'s properties.
 */
final class ResourceFlagBindings {
    private ResourceFlagBindings() {
    }

    static void register(PropertyBindingRegistry registry, Resources resources, ResourceLoader resourceLoader) {
        ViewModule.register(registry, resources, resourceLoader);
    }
}
