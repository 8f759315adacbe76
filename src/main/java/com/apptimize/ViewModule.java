package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View properties of the visual editor: a view's visibility, opacity and background (a colour, an image the
 * resource loader holds, or the view's own drawable of a kind DrawableConverter serves).
 */
final class ViewModule {
    private ViewModule() {
    }

    static void register(PropertyBindingRegistry registry, Resources resources, ResourceLoader resourceLoader) {
        registry.registerAndBind(ViewProperty.of("visibility", new PropertyType<Number>("number", Number.class), new IntegerConverter(),
                AccessorFactory.<Integer, View>create(View.class, int.class, "Visibility")));
        registry.registerAndBind(ViewProperty.of("alpha", new PropertyType<Number>("number", Number.class), new FloatNumberConverter(),
                AccessorFactory.<Float, View>create(View.class, float.class, "Alpha")));
        registry.registerAndBind(ViewProperty.of("background", new PropertyType<Object>("drawable", Object.class),
                new DrawableConverter(resourceLoader), AccessorFactory.<Drawable, View>create(View.class, Drawable.class, "Background")));
    }
}
