/*
 * Resolves a variable name to a value for one view during matching. The registry finds the view
 * property for the name, an entry in the overrides map wins over the live value read from the
 * view, and read errors are logged and turned into null. The registry, view and overrides are
 * fixed at construction.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewValueProvider implements MatchContext {

    private static final String[] STRINGS = { decode(""), decode("") };
    /**
     * Log entries are tagged with the MatchContext interface's simple name, not this class's.
     */
    private static final String TAG = MatchContext.class.getSimpleName();
    private PropertyBindingRegistry binder;
    private View view;
    private Map<ViewProperty<?, ?, ?>, Object> overrides;

    public ViewValueProvider(PropertyBindingRegistry binder, View view, Map<ViewProperty<?, ?, ?>, Object> overrides) {
        this.binder = binder;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object getValue(String variableName) {
        ViewProperty<?, ?, ?> property = this.binder.findFor(this.view, variableName);

        // An unknown name yields Boolean false, which is distinct from the null returned when a
        // read fails.
        if (property == null) {
            return false;
        }

        try {
            // Using containsKey instead of checking get for null means an override stored as null
            // is returned as null, with no fallback to the live read.
            if (overrides.containsKey(property)) {
                return overrides.get(property);
            }

            return property.read(view);
        } catch (JSONException e) {
            ApptimizeLog.logInfo(TAG, String.format(STRINGS[0], variableName, view), e);
            return null;
        } catch (ViewPropertyException e) {
            ApptimizeLog.logInfo(TAG, String.format(STRINGS[1], variableName, view), e);
            return null;
        }
    }

    // Strings are stored XOR-encoded and decoded once when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * The key cycles by index modulo 5; for example, index 3 uses 3 % 5 = 3, which gives 4.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 60;
            case 1:
                return 25;
            case 2:
                return 40;
            case 3:
                return 4;
            default:
                return 61;
        }
    }

}
