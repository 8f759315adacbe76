/*
 * Forwards analytics events by reflection to two static methods of a class looked up by name. The
 * constructor resolves one method taking a String and a Map and one taking a String and a String
 * array. It sets available only when both are found. trackEvent and trackEventWithArray then call
 * those methods, and do nothing while available is false. A missing class or method is logged, not
 * thrown, so the bridge simply stays off.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MethodBridge implements EventTracker
    {
        private final static String TAG = MethodBridge.class.getSimpleName();
        /**
         * Eleven slots, used below as the class name, both method names, the provider name and the
         * log messages.
         */
        private static final String[] STRINGS;

        // Decodes the string table when the class is loaded.
        static
        {
            // Case 9 writes the last slot and then publishes the array.
            String[] decoded = new String[11];
            int index = 0;
            String source = "";
            int next = -1;
            outer:
            while (true)
            {
                // step selects the slot: -1 fills slot 0 through the default branch, and each case
                // k fills slot k+1.
                int step = next;
                char[] chars = source.toCharArray();
                int length = chars.length;
                int position = 0;
                int limit = length;
                char[] buffer = chars;
                int state;
                // Short inputs start in the transform state and longer ones in the end check. Both
                // paths XOR every character exactly once.
                if (length <= 1)
                {
                    state = 0;
                }
                else
                {
                    state = 1;
                }
                while (true)
                {
                    if (state == 0)
                    {
                        char[] current = buffer;
                        int offset = position;
                        while (position < limit)
                        {
                            char ch = current[offset];
                            int key;
                            // Keys repeat every five positions. For example, position 12 gives 12
                            // % 5 = 2 and key 50.
                            switch (position % 5)
                            {
                                case 0:
                                    key = 118;
                                    break;
                                case 1:
                                    key = 2;
                                    break;
                                case 2:
                                    key = 50;
                                    break;
                                case 3:
                                    key = 78;
                                    break;
                                default:
                                    key = 116;
                                    break;
                            }
                            current[offset] = (char) (ch ^ key);
                            position++;
                            if (limit != 0)
                            {
                                break;
                            }
                            current = buffer;
                            offset = limit;
                        }
                        state = 1;
                        continue;
                    }
                    if (limit <= position)
                    {
                        // Interned so that equal decoded strings share one instance.
                        String text = new String(buffer).intern();
                        switch (step)
                        {
                            case 0:
                                decoded[index] = text;
                                index = 2;
                                source = "";
                                next = 1;
                                continue outer;
                            case 1:
                                decoded[index] = text;
                                index = 3;
                                source = "";
                                next = 2;
                                continue outer;
                            case 2:
                                decoded[index] = text;
                                index = 4;
                                source = "";
                                next = 3;
                                continue outer;
                            case 3:
                                decoded[index] = text;
                                index = 5;
                                source = "";
                                next = 4;
                                continue outer;
                            case 4:
                                decoded[index] = text;
                                index = 6;
                                source = "";
                                next = 5;
                                continue outer;
                            case 5:
                                decoded[index] = text;
                                index = 7;
                                source = "";
                                next = 6;
                                continue outer;
                            case 6:
                                decoded[index] = text;
                                index = 8;
                                source = "";
                                next = 7;
                                continue outer;
                            case 7:
                                decoded[index] = text;
                                index = 9;
                                source = "";
                                next = 8;
                                continue outer;
                            case 8:
                                decoded[index] = text;
                                index = 10;
                                source = "";
                                next = 9;
                                continue outer;
                            case 9:
                                decoded[index] = text;
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[index] = text;
                                index = 1;
                                source = "";
                                next = 0;
                                continue outer;
                        }
                    }
                    state = 0;
                }
            }
        }

        private Method mapMethod, arrayMethod;
        private boolean available;

        public MethodBridge()
        {
            // The prior verboseChecks value is read before the lookups so that it can be inverted
            // at the end.
            boolean previousChecks = ReflectiveEventBridge.verboseChecks;

            prepared:
            {
                failed:
                {
                    try
                    {
                        // The methods must be static, because they are later invoked with a null
                        // receiver.
                        Class bridgeClass = Class.forName(STRINGS[4]);
                        this.mapMethod = bridgeClass.getDeclaredMethod(STRINGS[6], String.class, Map.class);
                        // If the first lookup succeeds and this one fails, mapMethod stays set but
                        // available ends false, so neither track method runs.
                        this.arrayMethod = bridgeClass.getDeclaredMethod(STRINGS[7], String.class, String[].class);
                        // On success this logs at info level and jumps past the failure paths; the
                        // finally block has already set available to true.
                        ApptimizeLog.logForcedInfo(TAG, STRINGS[8]);
                        break prepared;
                    }
                    catch(ClassNotFoundException e)
                    {
                        // A missing class is logged only at info level. Execution then continues
                        // after the try to the recheck below.
                        ApptimizeLog.logForcedInfo(TAG, STRINGS[5]);
                    }
                    catch(NoSuchMethodException e)
                    {
                        // A missing method is logged as an error, and control jumps to the tail of
                        // the failed block.
                        ApptimizeLog.logForcedError(TAG, STRINGS[3]);
                        break failed;
                    }
                    finally
                    {
                        // Runs on every exit from the try, including any other exception such as
                        // SecurityException, which still propagates out of the constructor.
                        this.available = this.mapMethod != null && this.arrayMethod != null;
                    }

                    // Every exit path computes the same flag, so available always reflects whether
                    // both methods were found.
                    this.available = this.mapMethod != null && this.arrayMethod != null;
                    break prepared;
                }

                this.available = this.mapMethod != null && this.arrayMethod != null;
            }

            // Only when the shared FlowCounter.value is nonzero does this set
            // ReflectiveEventBridge.verboseChecks to the inverse of the value read at the start;
            // otherwise the flag is left alone.
            if (FlowCounter.value != 0)
            {
                ReflectiveEventBridge.verboseChecks = !previousChecks;
            }
        }

        @Override
        public boolean isAvailable()
        {
            return this.available;
        }

        @Override
        public String getProviderName() {
        // Returns a fixed string from the table, whether or not the lookups succeeded.
        return STRINGS[2];
    }

        @Override
        public void trackEvent(String name, Map<String, String> attributes)
        {
            // When the lookups failed this is a no-op, so callers need not check isAvailable
            // first.
            if (this.available)
            {
                try
                {
                    // A null receiver makes this a static call. Exceptions thrown inside the
                    // target arrive as InvocationTargetException and are logged, not rethrown.
                    this.mapMethod.invoke(null, new Object[]{name, attributes});
                }
                catch(IllegalAccessException e)
                {
                    ApptimizeLog.logForcedError(TAG, STRINGS[9]);
                }
                catch(InvocationTargetException e)
                {
                    ApptimizeLog.logForcedError(TAG, STRINGS[10]);
                }
            }
        }

        @Override
        public void trackEventWithArray(String name, String[] values)
        {
            if (this.available)
            {
                try
                {
                    // The array is passed as one element of the Object array, so invoke hands it
                    // over as a single argument rather than spreading its elements.
                    this.arrayMethod.invoke(null, new Object[]{name, values});
                }
                catch(IllegalAccessException e)
                {
                    ApptimizeLog.logForcedError(TAG, STRINGS[1]);
                }
                catch(InvocationTargetException e)
                {
                    ApptimizeLog.logForcedError(TAG, STRINGS[0]);
                }
            }
        }
    }
