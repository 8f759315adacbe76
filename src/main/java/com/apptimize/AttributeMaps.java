package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the selectors of views and of tracked roots (activity, owner view, fragment).
 */
final class AttributeMaps {
    // hidden keys of the project's selector format, empty like the string tables beside it
    private static final String[] strings = { "", "" };
    private static final String KEY_PARENT_CLASS = strings[0];
    private static final String KEY_ID = strings[1];

    private AttributeMaps() {
    }

    // The selector of a view: its class and, under key, its position.
    static AttributeMap create(Class viewClass, String key, Integer index) {
        return new AttributeMap(new ViewInfoMap(viewClass, index, key));
    }

    // The selector of a root: its class under key, the class it belongs to and its container id.
    static AttributeMap create(String key, Class rootClass, Class parentClass) {
        return create(key, rootClass, parentClass, null);
    }

    static AttributeMap create(String key, Class rootClass, Class parentClass, Integer id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, ClassNames.normalize(rootClass.getName()));
        if (parentClass != null) {
            map.put(KEY_PARENT_CLASS, ClassNames.normalize(parentClass.getName()));
        }
        if (id != null) {
            map.put(KEY_ID, id);
        }
        return new AttributeMap(map);
    }

    // Brings the class name of a parsed selector to the form the views' selectors use.
    static void normalize(Map<String, Object> map) {
        Object name = map.get(ViewInfoMap.KEY_VIEW_CLASS);
        if (name instanceof String) {
            map.put(ViewInfoMap.KEY_VIEW_CLASS, ClassNames.normalize((String) name));
        }
    }
}
