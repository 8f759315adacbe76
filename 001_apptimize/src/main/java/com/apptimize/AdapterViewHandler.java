package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

class AdapterViewHandler extends MethodInterceptor {
    final AdapterViewMonitor owner;
    private static final String[] MESSAGES = new String[]{decode(""), decode("")};

    AdapterViewHandler(final AdapterViewMonitor owner) {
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
        final Binding binding = this.owner.registry.find(adapter);
        if (binding == null) {
            ApptimizeLog.logDebug(AdapterViewMonitor.TAG, MESSAGES[1] + adapter);
            return;
        }
        if (!(binding instanceof BaseFactory)) {
            ApptimizeLog.logWarning(AdapterViewMonitor.TAG, String.format(
                MESSAGES[0], binding, adapter));
            return;
        }
        final BaseFactory factory = (BaseFactory) binding;
        this.owner.bind(adapter, factory);
        this.owner.executor.post(new BindFactoryTask(this, factory));
    }

}
