/*
 * Intercepts a call on an AdapterView and, when that view already has an AdapterViewTracker in the
 * owner's registry, binds the view to it and schedules an AdapterNodeTask at once. Calls on other
 * objects are dropped silently, while a missing tracker is logged at debug level and a tracker of
 * another type is logged as a warning, and both then stop.
 */
package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

class AdapterViewHandler extends MethodInterceptor {
    final AdapterHelper owner;
    private static final String[] MESSAGES = new String[]{decode(""), decode("")};

    AdapterViewHandler(final AdapterHelper owner) {
        this.owner = owner;
    }

    // Decodes the obfuscated string constants.
    private static String decode(String value) {
        // XORs each character with one of five fixed keys chosen by its index modulo 5, so indexes
        // 0 and 5 share a key, then interns the result.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object thisObj, Object[] args) {
        if (!(thisObj instanceof AdapterView)) {
            return;
        }
        final AdapterView adapterView = (AdapterView) thisObj;
        final TrackedViewNode node = this.owner.registry.getTracker(adapterView);
        if (node == null) {
            ApptimizeLog.logDebug(AdapterHelper.TAG, MESSAGES[1] + adapterView);
            return;
        }
        if (!(node instanceof AdapterViewTracker)) {
            // The first message is a format string filled with the tracker that was found and the
            // view.
            ApptimizeLog.logWarning(AdapterHelper.TAG, String.format(
                MESSAGES[0], node, adapterView));
            return;
        }
        final AdapterViewTracker tracker = (AdapterViewTracker) node;
        this.owner.bind(adapterView, tracker);
        this.owner.executor.scheduleNow(new AdapterNodeTask(this, tracker));
    }

}
