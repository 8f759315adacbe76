package com.apptimize;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

/**
 * View properties of the visual editor: sizes in density-independent units: the minimum size of views, the padding of a text view's compound drawables (dp) and its line height (sp).
 */
final class ResourceModule {
    private ResourceModule() {
    }

    static void register(PropertyBindingRegistry registry, Resources resources) {
        DensityConverter dp = DensityConverter.fromDensity(resources);
        DensityConverter sp = DensityConverter.fromScaledDensity(resources);
        registry.registerAndBind(ViewProperty.of("minimumHeight", new PropertyType<Number>("number", Number.class), dp,
                AccessorFactory.<Number, View>create(View.class, int.class, "MinimumHeight")));
        registry.registerAndBind(ViewProperty.of("minimumWidth", new PropertyType<Number>("number", Number.class), dp,
                AccessorFactory.<Number, View>create(View.class, int.class, "MinimumWidth")));
        registry.registerAndBind(ViewProperty.of("compoundDrawablePadding", new PropertyType<Number>("number", Number.class), dp,
                AccessorFactory.<Number, TextView>create(TextView.class, int.class, "CompoundDrawablePadding")));
        registry.registerAndBind(ViewProperty.of("lineHeight", new PropertyType<Number>("number", Number.class), sp,
                AccessorFactory.<Number, TextView>create(TextView.class, int.class, "LineHeight")));
    }
}
