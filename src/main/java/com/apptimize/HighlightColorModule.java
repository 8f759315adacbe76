package com.apptimize;

import android.widget.TextView;

/**
 * View properties of the visual editor: the highlight colour of text views.
 */
final class HighlightColorModule {
    private HighlightColorModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.registerAndBind(ViewProperty.of("highlightColor", new PropertyType<Number>("color", Number.class), new IntegerConverter(),
                AccessorFactory.<Integer, TextView>create(TextView.class, int.class, "HighlightColor")));
    }
}
