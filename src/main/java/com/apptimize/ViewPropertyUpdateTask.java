/*
 * Applies the attributes matched for one view. It resolves each attribute key to a ViewProperty
 * through the binding's registry, lets the binding restore what it no longer covers, then writes
 * each value that differs from the view's current one. The first value read for each property is
 * saved in binding.values before any write. binding.applying is held true around each read and
 * write. A layout pass is requested only after at least one write.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewPropertyUpdateTask extends SdkTask {
    final View view;
    final BasicViewNode binding;
    /**
     * Format and prefix strings for the warning and error logs below, built once by the static
     * initializer.
     */
    private static final String[] labels;

    // Decodes the obfuscated message strings.
    static {
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            // Each character is XORed with a mask chosen by its position modulo 5, so position 6
            // gives 6 % 5 = 1 and mask 2.
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        labels = decoded;
    }

    ViewPropertyUpdateTask(BasicViewNode binding, View view) {
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        int flow = FlowGuard.state;
        // Properties still covered by the current attributes. A property named by several
        // attributes appears once.
        Set<ViewProperty> props = new HashSet<>();
        for (Attribute attr : binding.result.getAttributes()) {
            ViewProperty property = binding.bindingRegistry.findFor(view, attr.getKey());
            if (property != null) {
                props.add(property);
            }

            if (flow != 0) {
                break;
            }
        }
        // restore the properties changed earlier that no longer match
        binding.applyValues(props);

        boolean requestLayout = false;
        for (Attribute attr : binding.result.getAttributes()) {
            ViewProperty property = binding.bindingRegistry.findFor(view, attr.getKey());

            if (property == null) {
                ApptimizeLog.logWarning(BasicViewNode.className, String.format(labels[0], view.toString(), attr.getKey()));
                if (flow == 0) {
                    continue;
                }
            }

            // The earlier flag is saved and put back in finally, so a nested call keeps its outer
            // value and a thrown exception cannot leave the flag set.
            final boolean wasApplying = binding.applying;
            binding.applying = true;
            try {
                Object existingVal = property.read(view);
                // Only the first read is kept, so a later pass cannot overwrite the value from
                // before any change with one this task wrote.
                if (!binding.values.containsKey(property)) {
                    binding.values.put(property, existingVal);
                }
                // The jsonEquals check skips the write, and the layout request, when the view
                // already holds the value.
                if (!JsonUtils.jsonEquals(existingVal, attr.getValue())) {
                    property.write(view, attr.getValue());
                    requestLayout = true;
                }
            } catch (JSONException e) {
                ApptimizeLog.logError(BasicViewNode.className, labels[1] + property.getPropertyName(), e);
            } catch (ViewPropertyException e) {
                ApptimizeLog.logError(BasicViewNode.className, labels[2] + property.getPropertyName(), e);
            } finally {
                binding.applying = wasApplying;
            }

            if (flow != 0) {
                break;
            }
        }
        // A single requestLayout covers all the writes of this pass, instead of one per property.
        if (!binding.values.isEmpty() && requestLayout) {
            view.requestLayout();
        }
    }
}
