/*
 * Task that applies the view node's stored attributes to one view. A first pass resolves each
 * attribute to a view property, records the last attribute for each property and hands the set of
 * resolved properties to revertOverrides. A second pass writes only those last attributes. It
 * saves each property's first-seen value in originalValues and skips any write where the current
 * value already equals the new one as JSON. Layout is requested only when at least one write
 * happened.
 */
package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

class ViewBindingTask extends SdkTask {
    /**
     * Decoded once when the class loads; entry 2 is used as a format string taking the view and
     * the attribute key.
     */
    static private final String[] logMessages;

    static {
        String[] messages = new String[3];
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        logMessages = messages;
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ViewBindingTask(ViewNode outer, View view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void run() {
        boolean debugEnabled = ViewTrackerRegistry.debugEnabled;
        // Holds each property that some attribute resolves to for this view; a property matched by
        // several attributes appears only once.
        Set affected = new HashSet();
        // the last (most specific) matching change of each property is the one written
        Map<ViewProperty, Attribute> last = new HashMap<ViewProperty, Attribute>();

        for (Attribute entry : outer.viewState.getAttributes()) {
            ViewProperty property = outer.propertyRegistry.findFor(view, entry.getKey());
            if(property != null) {
                affected.add(property);
                last.put(property, entry);
            }

            if(debugEnabled) {
                break;
            }
        }

        // restore the properties changed earlier that no longer match
        outer.revertOverrides(affected);
        boolean rebind = false;

        for (Attribute entry : outer.viewState.getAttributes()) {
            ViewProperty property = outer.propertyRegistry.findFor(view, entry.getKey());

            if(property == null) {
                // An attribute with no matching property for this view is logged with the view's
                // string form and the attribute key.
                ApptimizeLog.logWarning(ViewNode.TAG, String.format(logMessages[2], view.toString(), entry.getKey()));
                if(!debugEnabled) {
                    continue;
                }
            }
            // This is an identity check against the first pass: if attributes A and then B resolve
            // to the same property, A is skipped and only B is written, so each property is
            // written at most once per run.
            if (last.get(property) != entry) {
                continue;
            }

            // Mark the node as applying changes while the property is written
            boolean wasApplying = outer.applying;
            outer.applying = true;
            try {
                Object currentValue = property.read(view);
                // Only the first value seen is stored, so later runs and repeated writes never
                // replace the recorded value.
                if(!outer.originalValues.containsKey(property)) {
                    outer.originalValues.put(property, currentValue);
                }
                // Values are compared as JSON, so an equal value skips the write and does not
                // count toward a relayout.
                if(!JsonUtils.jsonEquals(currentValue, entry.getValue())) {
                    property.write(view, entry.getValue());
                    rebind = true;
                }
            } catch (JSONException e) {
                ApptimizeLog.logForcedWarning(ViewNode.TAG, logMessages[1] + property.getPropertyName(), e);
            } catch (ViewPropertyException e) {
                ApptimizeLog.logForcedWarning(ViewNode.TAG, logMessages[0] + property.getPropertyName(), e);
            } finally {
                // Restoring the saved flag instead of setting false keeps it true when this run
                // happens inside an apply that is already in progress.
                outer.applying = wasApplying;
            }

            if(debugEnabled) {
                break;
            }
        }

        // No relayout when nothing was written or no original values are recorded; otherwise
        // requestLayout lets the view measure and draw again with the new values.
        if(outer.originalValues.isEmpty() || !rebind) {
            return;
        }
        view.requestLayout();

    }

    final View view;
    final ViewNode outer;
}
