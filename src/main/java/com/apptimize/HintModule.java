package com.apptimize;

import android.widget.TextView;

/**
 * View properties of the visual editor: the hint of text views.
 */
final class HintModule {
    private HintModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.registerAndBind(ViewProperty.of("hint", new PropertyType<String>("string", String.class), new StringCharSequenceAdapter(),
                AccessorFactory.<CharSequence, TextView>create(TextView.class, CharSequence.class, "Hint")));
    }
}
