package com.apptimize;

import android.content.res.Resources;
import android.view.View;

/**
 * View properties of the visual editor: a view's visibility and opacity. The drawable properties, which would read their images through the resource loader, have no source form in this build and are not registered.
 */
final class ViewModule {
    private ViewModule() {
    }

    static void register(PropertyBindingRegistry registry, Resources resources, ResourceLoader resourceLoader) {
        registry.registerAndBind(ViewProperty.of("visibility", new PropertyType<Number>("number", Number.class), new IntegerConverter(),
                AccessorFactory.<Integer, View>create(View.class, int.class, "Visibility")));
        registry.registerAndBind(ViewProperty.of("alpha", new PropertyType<Number>("number", Number.class), new FloatNumberConverter(),
                AccessorFactory.<Float, View>create(View.class, float.class, "Alpha")));
    }
}
