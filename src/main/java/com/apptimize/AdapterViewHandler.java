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
        final AdapterView adapter = (AdapterView) thisObj;
        final TrackedViewNode binding = this.owner.registry.getTracker(adapter);
        if (binding == null) {
            ApptimizeLog.logDebug(AdapterHelper.TAG, MESSAGES[1] + adapter);
            return;
        }
        if (!(binding instanceof AdapterViewTracker)) {
            ApptimizeLog.logWarning(AdapterHelper.TAG, String.format(
                MESSAGES[0], binding, adapter));
            return;
        }
        final AdapterViewTracker factory = (AdapterViewTracker) binding;
        this.owner.bind(adapter, factory);
        this.owner.executor.scheduleNow(new AdapterNodeTask(this, factory));
    }

}
