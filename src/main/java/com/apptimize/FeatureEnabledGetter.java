/*
 * Reports whether a named feature is enabled, defaulting to false. fetch hands a fresh
 * AtomicBoolean and this getter to a FeatureEnabledLookup run through ThreadRunner.runNow, then
 * logs the name with the flag and returns the flag as read after that call.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class FeatureEnabledGetter extends BaseValueFetcher<Boolean> {
    final String name;
    final ApptimizeOptions options;

    /**
     * Log prefix and separator decoded once when the class loads; fetch places the feature name
     * between them.
     */
    private static final String[] messages = new String[]{
            decode(""),
            decode(""),
    };

    FeatureEnabledGetter(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean fetch() {
        AtomicBoolean enabled = new AtomicBoolean(false);
        ThreadRunner.runNow(new FeatureEnabledLookup(this, enabled));
        ApptimizeLog.logLocalDebug(Apptimize.TAG, messages[0] + name + messages[1] + enabled.get());
        return enabled.get();
    }

    // Strings are stored XOR-obfuscated and decoded when the class loads.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index modulo 5: index 7 uses the case-2 key and index 10 the
            // case-0 key, so a string of any length reuses the same five keys in turn.
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
