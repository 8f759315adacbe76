/*
 * Keeps one instance per variable. Under the class lock, internVariable files each variable in a
 * list keyed by its full key and returns an earlier instance with an equal default value in place
 * of the new one. A key seen before is logged as an error.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableRegistry {
    /**
     * Maps a full key to the variables registered under it; this map is shared by every caller and
     * guarded by the class lock.
     */
    private static final Map<String, List<ApptimizeVar<?>>> registry;
    private static final String className;
    private static final String logPrefix;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;

        // XOR each character with a five-character repeating key
        while (i < length) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'k';
                    break;
                case 1:
                    key = 'q';
                    break;
                case 2:
                    key = 'P';
                    break;
                case 3:
                    key = 'e';
                    break;
                default:
                    key = '[';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }

        // The transformed characters become the prefix of the duplicate-key error message.
        logPrefix = new String(chars).intern();
        className = VariableRegistry.class.getSimpleName();
        registry = new HashMap<>();
    }

    public static synchronized <T> ApptimizeVar<T> internVariable(ApptimizeVar<T> var) {
        final int debugFlag = BuildFlags.debugFlag;

        final String fullKey = ApptimizeVars.getFullKey(var);

        boolean alreadyRegistered = registry.containsKey(fullKey);

        if (alreadyRegistered) {
            ApptimizeLog.logError(className, logPrefix + VariantItem.format(fullKey));
        }

        // With debugFlag zero, a list is created only for an unseen key. A nonzero flag replaces
        // any existing list with an empty one, so the loop below finds nothing and var becomes the
        // only entry.
        if (!alreadyRegistered || debugFlag != 0) {
            registry.put(fullKey, new ArrayList<>());
        }

        // Example with debugFlag zero: under key K, a first var with default "5" is stored and
        // returned. A second var with "5" gets the first back. One with "6" is appended, leaving
        // two entries.
        for (ApptimizeVar<?> registeredVar
                : registry.get(fullKey)) {
            // Reuse a registered variable whose default value equals that of var
            if (ApptimizeVars.getDefaultValue(var) == null) {
                // A null default value only matches another null default value
                if (ApptimizeVars.getDefaultValue(registeredVar) == null) {
                    return (ApptimizeVar<T>) registeredVar;
                }
            } else if (ApptimizeVars.getDefaultValue(var).equals(ApptimizeVars.getDefaultValue(registeredVar))) {
                return (ApptimizeVar<T>) registeredVar;
            }
            if (debugFlag != 0)
                break;
        }

        registry.get(fullKey).add(var);
        return var;
    }

    /**
     * Hands out the same map the lock guards, so later reads by the caller happen outside the
     * lock.
     */
    public static synchronized Map<String, List<ApptimizeVar<?>>> getRegistry() {
        return registry;
    }

}
