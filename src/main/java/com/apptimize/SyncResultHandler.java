/*
 * Handles metadata responses for ConfigManager. When a FRESH or CACHED response carries an
 * Experiment, its keys are parsed and registered, and each key not yet in owner.configs is loaded
 * by a LoadTask on the owner's executor. One AtomicInteger, starting at the number of missing
 * keys, is shared by a CountdownListener per task, along with the caller's callback and load mode.
 * Non-experiment values, parse failures and the case where nothing is missing finish the callback
 * right here.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class SyncResultHandler implements ResponseHandler {
    private static final String[] MESSAGES;

    static {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }

    final ConfigManager owner;

    SyncResultHandler(ConfigManager manager) {
        this.owner = manager;
    }

    @Override
    public void onResponse(MetadataSource request, Value source, EvalContext context,
                           Callback callback) {
        // FRESH maps to INITIAL and CACHED to FOLLOW_UP. Any other source gets no callback at all.
        if (request == MetadataSource.FRESH) {
            processSync(source, context, callback, LoadMode.INITIAL);
            if (StoredEvent.flag){
                return;
			}
        }
        if (request == MetadataSource.CACHED) {
            processSync(source, context, callback, LoadMode.FOLLOW_UP);
        }
    }

    private void submitTask(String key, LoadListener listener) {
        owner.executor.submit(new LoadTask(this, key, listener));
    }

    private void processSync(Value source, EvalContext context, Callback callback, final LoadMode callbackType) {
        boolean stopEarly = StoredEvent.flag;
        if (!(source instanceof Experiment)) {
            callback.onDone();
            return;
        }

        Set<String> newKeys;

        try {
            newKeys = ConfigManager.parseKeys((Experiment) source, context);
        } catch (ConfigException e) {
            // A failed follow-up parse is reported through onDone, while a failed initial parse
            // calls onFailure. Both cases log the exception.
            if (callbackType == LoadMode.FOLLOW_UP) {
                ApptimizeLog.logForcedWarning(ConfigManager.TAG, MESSAGES[0], e);
                callback.onDone();

            } else {
                ApptimizeLog.logForcedWarning(ConfigManager.TAG, MESSAGES[1], e);
                callback.onFailure();
            }
            return;
        }

        // Keys are registered before the missing set is computed, even when all of them are
        // already loaded.
        owner.registerKeys(newKeys);

        // Only keys that are not loaded yet need to be fetched
        Set<String> missing = new HashSet<String>(newKeys);

        // Example: new keys {a, b, c} with a already in configs leave {b, c}, so the counter
        // starts at 2 and two tasks are submitted.
        missing.removeAll(owner.configs.keySet());

        // Normally this returns after onDone. If stopEarly was set, it falls through with an empty
        // set, creating a zero counter and submitting nothing.
        if (missing.isEmpty()) {
            callback.onDone();
            if (!stopEarly){
                return;
			}
        }

		AtomicInteger counter = new AtomicInteger(missing.size());
        for (String key : missing) {
            this.submitTask(key, new CountdownListener(this, counter, callback, callbackType));
            // When stopEarly is set, the loop submits only the first missing key, even though the
            // counter was started at the full count.
            if (stopEarly){
                break;
			}
        }
    }
}
