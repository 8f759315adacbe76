/*
 * Supplies values for named variables by resolving each name to a property of one view through the
 * registry, preferring a caller-supplied override over reading the live view. Unresolved names
 * yield false, while read errors are logged with the name and view and yield null.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewValueSource implements MatchContext {
    private PropertyBindingRegistry resolver;
    private View view;
    private Map<ViewProperty<?, ?, ?>, Object> overrides;
    private static final String logTag;
    private static final String[] errorFormats;

    public ViewValueSource(PropertyBindingRegistry resolver, View view, Map<ViewProperty<?, ?, ?>, Object> overrides) {
        this.resolver = resolver;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object getValue(String variableName) {
        ViewProperty property = this.resolver.findFor(this.view, variableName);
        // An unresolved name returns Boolean false rather than null, so callers can tell it apart
        // from a failed read.
        if(property == null) {
            return false;
        } else {
            try {
                // containsKey is checked instead of testing get for null, so an override mapped to
                // null is returned as null and the view is not read.
                if(this.overrides.containsKey(property)) {
                    return this.overrides.get(property);
                } else {
                    return property.read(this.view);
                }
            } catch (JSONException e) {
                ApptimizeLog.logForcedInfo(logTag, String.format(errorFormats[0], variableName, this.view), e);
                return null;
            } catch (ViewPropertyException e) {
                ApptimizeLog.logForcedInfo(logTag, String.format(errorFormats[1], variableName, this.view), e);
                return null;
            }
        }
    }

    static {
        // XOR-decodes the string constants
        String[] encoded = {"", ""};
        String[] decoded = new String[2];

        for(int slot = 0; slot < encoded.length; ++slot) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;

            while (index < chars.length) {
                int key;
                // Five-position key cycle: index 6 gives 6 % 5 = 1, so that character is XORed
                // with 56.
                switch(index % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 28;
                }

                chars[index] = (char)(chars[index] ^ key);
                ++index;
            }

            decoded[slot] = (new String(chars)).intern();
        }

        errorFormats = decoded;
        // The log tag is the interface's simple name, not this class's, so these messages appear
        // under MatchContext.
        logTag = MatchContext.class.getSimpleName();
    }
}
