package com.apptimize;

/**
 * View properties of the visual editor: the horizontal and vertical gravity of text views (each a part of the gravity, under its mask).
 */
final class LayoutModule {
    private LayoutModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.register(ViewProperty.of("gravity", new PropertyType<Number>("number", Number.class), new IntegerConverter(), GravityBinding.horizontalGravity));
        registry.register(ViewProperty.of("verticalGravity", new PropertyType<Number>("number", Number.class), new IntegerConverter(), GravityBinding.verticalGravity));
    }
}
