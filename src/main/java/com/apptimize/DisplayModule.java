package com.apptimize;

import android.widget.TextView;

/**
 * View properties of the visual editor: how text views lay out their text: the most lines shown and how the text is ellipsized.
 */
final class DisplayModule {
    static final String TAG = DisplayModule.class.getSimpleName();

    private DisplayModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.registerAndBind(ViewProperty.of("maxLines", new PropertyType<Number>("number", Number.class), new IntegerConverter(),
                AccessorFactory.<Integer, TextView>create(TextView.class, int.class, "MaxLines")));
        registry.registerAndBind(ViewProperty.ofInteger("ellipsize", new NumberPropertyType("enum", new EllipsizeConfig()),
                new EllipsizeAccessor()));
    }
}
