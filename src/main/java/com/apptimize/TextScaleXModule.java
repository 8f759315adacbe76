package com.apptimize;

import android.widget.TextView;

/**
 * View properties of the visual editor: the horizontal scale of text views' text. The compound drawables, four to
 * one setter, are not registered: a property here reads and writes one value.
 */
final class TextScaleXModule {
    private TextScaleXModule() {
    }

    static void register(PropertyBindingRegistry registry, ResourceLoader resourceLoader) {
        registry.registerAndBind(ViewProperty.of("textScaleX", new PropertyType<Number>("number", Number.class), new FloatNumberConverter(),
                AccessorFactory.<Float, TextView>create(TextView.class, float.class, "TextScaleX")));
    }
}
