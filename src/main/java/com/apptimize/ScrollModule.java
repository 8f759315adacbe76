/*
 * Registers the scrollX and scrollY view properties as numbers, converted through IntegerConverter
 * and read and written by int accessors on View built from the names ScrollX and ScrollY.
 */
package com.apptimize;

import android.view.View;

/**
 * View properties of the visual editor: the scroll position of views.
 */
final class ScrollModule {
    /**
     * Only the static register method is used, so the class is never instantiated.
     */
    private ScrollModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.registerAndBind(ViewProperty.of("scrollX", new PropertyType<Number>("number", Number.class), new IntegerConverter(),
                AccessorFactory.<Integer, View>create(View.class, int.class, "ScrollX")));
        registry.registerAndBind(ViewProperty.of("scrollY", new PropertyType<Number>("number", Number.class), new IntegerConverter(),
                AccessorFactory.<Integer, View>create(View.class, int.class, "ScrollY")));
    }
}
