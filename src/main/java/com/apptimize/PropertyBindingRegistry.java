/*
 * Keeps ViewProperty handlers keyed by the view class name their accessor targets and then by
 * property name. It hooks their setter methods through DeviceCompat with a MethodProxyHandler, and
 * serialises the registered properties of a live view into JSON. Lookup walks from an object's
 * runtime class up through its superclasses, so a handler registered for a base class also serves
 * its subclasses. setTrackerRegistry must be called before binding, or bindMethod installs nothing
 * and only logs a warning. Several branches also depend on the global PropertyType.enabled flag.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyBindingRegistry {

    // Encoded string literals, decoded once when the class is loaded.
    private static final String[] strings = { "", "", "", "", "", "", "" };

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
    }

    public static final String logTag = PropertyBindingRegistry.class.getSimpleName();

    /** XOR-decodes a string literal with a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A Drawable or CustomDrawable value type whose property name Flags does not allow only
     * produces a warning; registration still proceeds.
     */
    private static void warnIfUnsupported(ViewProperty<?, ?, ?> property) {
        Class clazz = property.getValueType().getValueClass();
        if ((Drawable.class.isAssignableFrom(clazz) || CustomDrawable.class.isAssignableFrom(clazz)) && !Flags.isAllowed(property.getPropertyName())) {
            ApptimizeLog.logWarning(logTag, strings[4] + property.getPropertyName() + strings[3]);
        }
    }

    /**
     * Registering the same property name for the same class name replaces the earlier handler in
     * the inner map.
     */
    private final Map<String, Map<String, ViewProperty<?, ?, ?>>> handlersByClassName = new HashMap<String, Map<String, ViewProperty<?, ?, ?>>>();
    private ViewTrackerRegistry registry;

    public ViewProperty register(ViewProperty<?, ?, ?> property) {
        // The flag is read at entry so that the later toggle is based on its value before this
        // call.
        boolean reflect = PropertyType.enabled;
        String className = property.getAccessor().getViewClass().getName();
        warnIfUnsupported(property);
        if (!handlersByClassName.containsKey(className)) {
            handlersByClassName.put(className, new HashMap<String, ViewProperty<?, ?, ?>>());
        }
        handlersByClassName.get(className).put(property.getPropertyName(), property);
        // While SdkTask.enabled is set, each register call flips PropertyType.enabled: true at
        // entry becomes false, and false becomes true.
        if (SdkTask.enabled) {
            PropertyType.enabled = !reflect;
        }
        return property;
    }

    private void bindMethod(ViewProperty<?, ?, ?> property, Method method)
    {
        // Without a registry, no hook is installed and the method is not recorded. With a
        // registry, the method returns silently only when PropertyType.enabled is false; otherwise
        // the warning is still logged after binding.
        if (registry != null) {
            DeviceCompat.addHook(method, new MethodProxyHandler(registry, property, method));
            property.addMethod(method);
            if (!PropertyType.enabled) {
                return;
            }
        }
        ApptimizeLog.logWarning(logTag, strings[5]);
    }

    public <S, T, V> ViewProperty<S,T,V> registerAndBind(ViewProperty<S, T, V> property)
    {
        // Registration happens first, so the property is findable even if the setter lookup
        // throws. NoSuchMethodException is logged at debug level and the property is returned
        // unbound.
        register(property);
        try {
            bindMethod(property, property.getAccessor().getSetterMethod());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.logDebug(logTag, strings[6] + property.getPropertyName(), e);
        }
        return property;
    }

    public void bind(ViewProperty<?, ?, ?> property, Method method) {
        bindMethod(property, method);
    }

    public ViewProperty<?, ?, ?> findFor(Object obj, String propertyName) {
        // Dereferences obj for its runtime class, so obj must be non-null.
        return findInHierarchy(obj.getClass(), propertyName);
    }

    /**
     * Recursion ends when getSuperclass returns null above Object. The first match nearest the
     * runtime class wins. For a Button queried for a property registered only on View, the search
     * checks Button, then TextView, then View, and returns View's handler.
     */
    private ViewProperty<?, ?, ?> findInHierarchy(Class<?> cls, String propertyName) {
        if (cls == null) {
            return null;
        }
        Map<String, ViewProperty<?, ?, ?>> handlersByProperty = handlersByClassName.get(cls.getName());
        if (handlersByProperty != null && handlersByProperty.containsKey(propertyName)) {
            return handlersByProperty.get(propertyName);
        }
        return findInHierarchy(cls.getSuperclass(), propertyName);
    }

    public JSONArray describeView(View view) {
        // This function collects a JSONArray of all properties that are correctly
        // bound for a particular View.

        boolean reflect = PropertyType.enabled;

        Class cls = view.getClass();

        // Top level array to hold all of the property descriptions.
        JSONArray propertiesJSON = new JSONArray();

        // Loop through all of the view classes, including superclasses, in order to collect all of the properties
        while (cls != null) {
            Map<String, ViewProperty<?, ?, ?>> properties = handlersByClassName.get(cls.getName());
            // A class is skipped only when it has no handler map and the snapshot flag is false.
            if (!(properties == null && reflect == false)) {
                for (ViewProperty<?, ?, ?> property : properties.values()) {
                    try {
                        JSONObject propertyJSON = property.serialize(view);
                        if (propertyJSON == null) {
                            ApptimizeLog.logDebug(logTag, String.format(strings[2], property.getPropertyName(), view));

                            // When the flag is false, a null serialisation is logged and left out.
                            // When it is true, the null is still passed to put.
                            if (!reflect) { continue; }
                        }
                        propertiesJSON.put(propertyJSON);
                    } catch (JSONException e) {
                        ApptimizeLog.logWarning(logTag, String.format(strings[1], property.getPropertyName(), view), e);
                    } catch (ViewPropertyException e) {
                        // ViewPropertyExceptions other than DrawableException are always logged.
                        // Drawable failures are logged only when BuildFlags.reportDrawableErrors
                        // or the snapshot flag is set. In every case the loop continues with the
                        // next property.
                        if (!(e instanceof DrawableException) || (BuildFlags.reportDrawableErrors || reflect)) {
                            ApptimizeLog.logError(logTag, String.format(strings[0], property.getPropertyName(), view), e);
                        }
                    }
                    // With the flag set, only the first property in the map is processed, and the
                    // break at the end of the outer loop stops after the runtime class, so
                    // superclasses are not visited.
                    if (reflect) {
                        break;
                    }
                }
            }
            cls = cls.getSuperclass();
            if (reflect) {
                break;
            }
        }

        return propertiesJSON;
    }

    /**
     * Must be called before bind or registerAndBind for hooks to be installed.
     */
    public void setTrackerRegistry(ViewTrackerRegistry registry) {
        this.registry = registry;
    }

}
