package com.apptimize;

import android.widget.TextView;

/**
 * View properties of the visual editor: the horizontal scale of text views' text. The drawable properties, which would read their images through the resource loader, have no source form in this build and are not registered.
 */
final class ConfigModule {
    private ConfigModule() {
    }

    static void register(PropertyBindingRegistry registry, ResourceLoader resourceLoader) {
        registry.registerAndBind(ViewProperty.of("textScaleX", new PropertyType<Number>("number", Number.class), new FloatNumberConverter(),
                AccessorFactory.<Float, TextView>create(TextView.class, float.class, "TextScaleX")));
    }
}
