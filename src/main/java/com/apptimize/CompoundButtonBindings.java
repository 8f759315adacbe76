/*
 * Registers one boolean view property for CompoundButton with a PropertyBindingRegistry. The
 * property's name and the member name handed to the accessor factory come from a static string
 * table, which is XOR-decoded once when the class loads, before any registration can run.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CompoundButtonBindings {
    private static final String[] strings;

    static {
        // Each entry is XOR-decoded with a five-value repeating key.
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 107;
                        break;
                }
                // The key repeats every five characters and is chosen by position modulo 5, so
                // position 7 uses the case-2 key, as position 2 does.
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interning makes equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    public static void registerCheckedBinding(PropertyBindingRegistry propertyBindingRegistry) {
        // strings[0] names the property, and strings[1] goes to AccessorFactory.create together
        // with CompoundButton.class and boolean's primitive type.
        propertyBindingRegistry.registerAndBind(ViewProperty.of(strings[0], PropertyType.BOOLEAN, TypeIdentity.of(Boolean.class), AccessorFactory.<Boolean, CompoundButton>create(CompoundButton.class, Boolean.TYPE, strings[1])));
    }
}
