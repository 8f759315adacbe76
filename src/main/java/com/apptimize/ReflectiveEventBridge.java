/*
 * Forwards tracked events to a class looked up at run time by reflection, so it does nothing
 * unless that class is on the classpath. The constructor resolves the class, a (String, Map)
 * tracking method and a no-argument getter, and marks the bridge available only when both methods
 * resolve. The first tracking call runs ensureInitialized: it takes the first object from a static
 * map of maps on that class, calls the getter on it, and resolves an array method on the result's
 * class, then caches both objects. Tracking calls return silently while unavailable or
 * uninitialized, and reflective failures are logged, not thrown.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReflectiveEventBridge implements EventTracker {
    public ReflectiveEventBridge() {
        try {
            targetClass = Class.forName(strings[8]);
            trackMethod = targetClass.getDeclaredMethod(strings[10], String.class, Map.class);
            instanceGetter = targetClass.getDeclaredMethod(strings[9]);
            ApptimizeLog.logForcedInfo(logTag, strings[11]);
        } catch (ClassNotFoundException ex) {
            ApptimizeLog.logForcedInfo(logTag, strings[7]);
        } catch (NoSuchMethodException ex) {
            ApptimizeLog.logForcedError(logTag, strings[12]);
        } finally {
            // Runs whether lookup succeeded or threw, so a missing class leaves both methods null
            // and available false; errorReported is cleared so ensureInitialized can log one
            // failure.
            available = (trackMethod != null) && (instanceGetter != null);
            errorReported = false;
        }
        if (verboseChecks) {
            InstanceCounter.count++;
        }
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public String getProviderName() {
        return strings[5];
    }

    @Override
    public void trackEvent(String name, Map<String, String> parameters) {
        // ensureInitialized is retried on every call until it caches an instance, so events sent
        // before one exists are dropped.
        if (!available)
            return;
        if (!ensureInitialized())
            return;
        try {
            // targetInstance is the object taken from the static map, and the caller's map is
            // passed through unchanged.
            trackMethod.invoke(targetInstance, name, parameters);
        } catch(IllegalAccessException ex) {
            ApptimizeLog.logForcedError(logTag, strings[13]);
        } catch(InvocationTargetException ex) {
            ApptimizeLog.logForcedError(logTag, strings[14]);
        }
    }

    @Override
    public void trackEventWithArray(String name, String[] enrolledVariations) {
        if (!available)
            return;
        if (!ensureInitialized())
            return;
        try {
            // The array is flattened with Arrays.toString, so {"a", "b"} arrives as the single
            // string "[a, b]" in the Object parameter.
            trackArrayMethod.invoke(trackingInstance, name, Arrays.toString(enrolledVariations));
        } catch(IllegalAccessException ex) {
            ApptimizeLog.logForcedError(logTag, strings[1]);
        } catch(InvocationTargetException ex) {
            ApptimizeLog.logForcedError(logTag, strings[0]);
        }
    }

    private boolean ensureInitialized() {
        if (targetInstance != null)
            return true;

        String failureReason = null;
        try {
            // keep the instance only once both methods can be called on it; else the next call tries again
            Object instance = findFirstInstance();
            if (instance != null) {
                // The getter's result is stored even if the array method then fails to resolve;
                // only targetInstance marks success.
                trackingInstance = instanceGetter.invoke(instance);
                resolveArrayMethod(trackingInstance);
                if (trackArrayMethod != null) {
                    targetInstance = instance;
                }
            }
            if (targetInstance == null || verboseChecks)
                failureReason = strings[2];
        } catch(Exception ex) {
            // Covers a missing field, a failed cast or a null map; if the message is null or empty
            // nothing is logged, but targetInstance stays null so the call still fails.
            failureReason = ex.getLocalizedMessage();
        }

        // Report the failure only once per instance
        if (!TextUtils.isEmpty(failureReason) && !errorReported) {
            ApptimizeLog.logForcedError(logTag, String.format(strings[3], failureReason));
            errorReported = true;
        }

        // Success needs both an empty failure reason and a cached instance.
        return TextUtils.isEmpty(failureReason) && (targetInstance != null);
    }

    private void resolveArrayMethod(Object instance) throws NoSuchMethodException {
        if (instance == null)
            return;
        Class<?> cls = instance.getClass();
        // getDeclaredMethod sees only methods declared on the runtime class itself, not inherited
        // ones, and throws NoSuchMethodException otherwise.
        trackArrayMethod = cls.getDeclaredMethod(strings[6], String.class, Object.class);
    }

    /** Returns the first instance held in the target class's static map of maps, or null. */
    private Object findFirstInstance() throws NoSuchFieldException, IllegalAccessException {
        List<Object> instances = new ArrayList<Object>();
        Field instancesField = targetClass.getDeclaredField(strings[4]);
        // get(null) works because the field is static; setAccessible lets a private one be read.
        if (!instancesField.isAccessible())
            instancesField.setAccessible(true);
        // A value that is not a Map of Maps throws ClassCastException, caught in
        // ensureInitialized.
        Map tokenMap = (Map) instancesField.get(null);
        for (Object instanceMapObject : tokenMap.values()) {
            Map instanceMap = (Map) instanceMapObject;
            for (Object instance : instanceMap.values()) {
                instances.add(instance);
                if (verboseChecks)
                    break;
            }
            if (verboseChecks)
                break;
        }
        if (instances.isEmpty())
            return null;
        // With several instances, map iteration order decides which one is used.
        return instances.get(0);
    }

    public static boolean verboseChecks;

    private static final String logTag = ReflectiveEventBridge.class.getSimpleName();

    private Class<?> targetClass;
    private Method trackMethod;
    private Method trackArrayMethod;
    private Method instanceGetter;

    /**
     * Non-null only after ensureInitialized succeeds, which makes it the initialized flag.
     */
    private Object targetInstance;
    private Object trackingInstance;

    private boolean available;
    /**
     * Set after the first logged initialization failure, so later retries stay quiet.
     */
    private boolean errorReported;

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Strings are stored masked and unmasked when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
