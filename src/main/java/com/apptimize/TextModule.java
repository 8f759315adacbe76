package com.apptimize;

import android.widget.TextView;

/**
 * View properties of the visual editor: the text of text views.
 */
final class TextModule {
    private TextModule() {
    }

    static void register(PropertyBindingRegistry registry) {
        registry.registerAndBind(ViewProperty.of("text", new PropertyType<String>("string", String.class), new StringCharSequenceAdapter(),
                AccessorFactory.<CharSequence, TextView>create(TextView.class, CharSequence.class, "Text")));
    }
}
