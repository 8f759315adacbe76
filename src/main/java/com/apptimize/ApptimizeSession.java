/*
 * Fronts the experiment engine for app code. runTest and runNamedTest find a test method by
 * reflection and run it, getVariableValue resolves a variable through overrides, type checks and
 * activation, and the attribute setters write to the engine and then notify the event manager when
 * one exists. Test failures come back as returned RuntimeExceptions rather than being thrown, so
 * the caller decides whether to rethrow. Static helpers read the app's Properties:
 * validateProperties rejects unknown keys and trims values, and the getters map selector values
 * through fixed tables or parse intervals and flags. Fixed texts, keys and tables come from a
 * static initializer that fills an indexed string array.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeSession {

    /**
     * The engine behind every lookup, event and attribute call; it is also exposed under two
     * getter names for different callers.
     */
    private final ExperimentEngine store;
    private final TaskRunner taskRunner;
    private final Context context;
    /**
     * May be null: the attribute mutators and reset check it before calling it.
     */
    private final EventManager tracker;
    private final String apiKey;

    /**
     * Both queues are held only so that initialize can pass them to flushQueues.
     */
    private final EventStore primaryQueue;
    private final EventStore secondaryQueue;

    private final ApptimizeOptions options;
    private final boolean enabled;
    private final Properties properties;

    public ApptimizeSession(ExperimentEngine store,
                              EventManager eventManager,
                              TaskRunner taskRunner,
                              Context context,
                              String apiKey,
                              EventStore primaryQueue,
                              EventStore secondaryQueue,
                              ApptimizeOptions options,
                              Properties properties,
                              boolean enabled) {
        int flag = TaskRunner.depth;
        this.store = store;
        this.tracker = eventManager;
        this.taskRunner = taskRunner;
        this.context = context;
        this.apiKey = apiKey;

        this.primaryQueue = primaryQueue;
        this.secondaryQueue = secondaryQueue;
        this.options = options;

        this.properties = properties;
        this.enabled = enabled;
        if (flag != 0) {
            SdkTask.flipped = !SdkTask.flipped;
        }
    }

    /**
     * Resolves the method to run on test, rejects it if it declares checked exceptions, activates
     * the experiment and calls it reflectively. The result is a RuntimeException for the caller to
     * rethrow: either the test method's own runtime failure or one raised along the way. Every
     * other outcome returns null. Where no usable method is found or it cannot be called,
     * test.baseline() runs instead.
     */
    public static RuntimeException invokeTest(ApptimizeTest test, TestDefinition def, String name, ExperimentEngine store) {
        int flag = TaskRunner.depth;
        // Without a definition, the fixed default name from the table is looked up; a definition
        // replaces it with its own method name.
        String testMethodName = decodedStrings[29];
        try {
            if (def != null) {
                testMethodName = def.getMethodName();
            }

            Method testMethod;
            try {
                // getMethod finds only public methods taking no arguments, including inherited
                // ones.
                testMethod = test.getClass().getMethod(testMethodName);
            } catch (NoSuchMethodException e) {
                // retry the lookup under an alternate spelling of the method name
                testMethod = null;
                String testMethodReportedName = testMethodName;
                String compatibleMethodName = null;
                // Two alternate spellings are tried. In the first case the warning still reports
                // the original name; in the second it reports the substituted one.
                if (testMethodName.contains(decodedStrings[13])) {
                    compatibleMethodName = testMethodName.replace(decodedStrings[8], decodedStrings[5]);
                } else if (testMethodName.contains(decodedStrings[10])) {
                    compatibleMethodName = testMethodName.replace(decodedStrings[25], decodedStrings[1]);
                    testMethodReportedName = compatibleMethodName;
                }
                if (compatibleMethodName != null) {
                    try {
                        testMethod = test.getClass().getMethod(compatibleMethodName);
                        // The found spelling replaces the name, so later log lines name the method
                        // that actually runs.
                        testMethodName = compatibleMethodName;
                    } catch (NoSuchMethodException e2) {
                        testMethod = null;
                    }
                }
                // Neither spelling matched: baseline runs and null is returned, so the caller sees
                // no failure.
                if (testMethod == null) {
                    ApptimizeLog.logWarning(logTag, decodedStrings[6] + testMethodReportedName + decodedStrings[12] + name + decodedStrings[17]);
                    testMethodName = decodedStrings[18];
                    test.baseline();
                    return null;
                }
            }

            if (def != null) {
                ApptimizeLog.logInfo(logTag, decodedStrings[28] + name + decodedStrings[16] + testMethodName + decodedStrings[30]);
            }

            // A method declaring any exception type that is not a RuntimeException subclass is
            // refused before it runs, and baseline is used instead.
            for (Class<?> c : testMethod.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(c)) {
                    ApptimizeLog.logWarning(logTag, decodedStrings[23] + testMethodName + decodedStrings[3] + name + decodedStrings[31]);
                    testMethodName = decodedStrings[19];
                    test.baseline();
                    return null;
                }
                if (flag != 0) {
                    break;
                }
            }

            // Activation is recorded only when a real definition and an engine are present. It
            // happens before invoke, so it is recorded even if the test method then throws.
            if (def != null && store != null) {
                store.activateExperiment(VariantItem.format(decodedStrings[4], null, name));
            }
            try {
                testMethod.invoke(test);
                return null;

            } catch (IllegalAccessException e) {
                ApptimizeLog.logError(logTag, decodedStrings[26] + testMethodName + decodedStrings[24] + name + decodedStrings[7], e);
                testMethodName = decodedStrings[27];
                test.baseline();
                return null;

            } catch (InvocationTargetException e) {
                // A runtime failure from the test method is returned unwrapped, so the caller can
                // rethrow the original. Any other cause, such as a checked exception or an Error,
                // is only logged and null is returned.
                if (e.getCause() instanceof RuntimeException) {
                    ApptimizeLog.logError(logTag, decodedStrings[9] + testMethodName + decodedStrings[22] + name + decodedStrings[2], e);
                    return (RuntimeException) e.getCause();

                } else {
                    ApptimizeLog.logError(logTag, decodedStrings[21] + testMethodName + decodedStrings[14] + name + decodedStrings[0], e);
                    return null;
                }
            }
        } catch (RuntimeException e) {
            // Catches runtime failures from the steps above, including a throwing baseline() in
            // the fallback branches, and returns them instead of propagating.
            ApptimizeLog.logError(logTag, decodedStrings[11] + testMethodName + decodedStrings[20] + name + decodedStrings[15], e);
            return e;
        }
    }

    /**
     * Looks up the test's entry in the engine under a key formatted from name, then delegates to
     * invokeTest. A missing entry, or one that is not a TestDefinition, leaves def null.
     * invokeTest then runs the default method name without activating anything or logging the
     * chosen method.
     */
    public RuntimeException runTest(String name, ApptimizeTest instance) {
        TestDefinition def = null;
        try {
            String key = VariantItem.format(decodedStrings[66], null, name);
            ExperimentValue experiment = store.getVariable(key);
            if (experiment == null) {
                ApptimizeLog.logDebug(logTag, decodedStrings[70] + name + decodedStrings[67]);
                if (TaskRunner.depth != 0) {
                    ApptimizeLog.logInfo(logTag, decodedStrings[65] + name + decodedStrings[69]);
                }
            } else if (experiment instanceof TestDefinition) {
                def = (TestDefinition) experiment;
            } else {
                ApptimizeLog.logInfo(logTag, decodedStrings[65] + name + decodedStrings[69]);
                def = null;
            }
        } catch (Exception e) {
            // If the lookup itself fails, invokeTest is skipped and only baseline runs. A
            // RuntimeException from baseline is returned, not thrown.
            ApptimizeLog.logError(logTag, decodedStrings[68], e);
            try {
                instance.baseline();
            } catch (RuntimeException e2) {
                return e2;
            }
            return null;
        }
        return invokeTest(instance, def, name, store);
    }

    public ExperimentEngine getExperimentStore() {
        return store;
    }

    public EventManager getEventManager() {
        return tracker;
    }

    public ApptimizeManager getRegistry() {
        // Read from the TaskRunner on each call rather than stored, so it reflects whatever
        // manager the runner holds at that moment.
        return taskRunner.getManager();
    }

    // The names ShutdownTask and RefreshTask call these by.
    public ExperimentEngine getStore() {
        return store;
    }

    public EventManager getTracker() {
        return tracker;
    }

    public ApptimizeManager getManager() {
        return getRegistry();
    }

    public void recordEvent(String category) {
        store.trackEvent(category);
    }

    public void recordMetric(String category, double value) {
        store.logNumericEvent(category, value);
    }

    public void updateMetric(String category, double value) {
        store.logMetric(category, value);
    }

    public void recordEventData(String category, EventCategory data, Map<String, Object> attributes) {
        // Copies the map so that later changes by the caller do not reach the engine; a null map
        // throws NullPointerException here.
        Map<String, Object> attributesCopy = new HashMap<String, Object>(attributes);
        store.logEvent(category, data, attributesCopy);
    }

    @SuppressWarnings("unchecked")
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        Object defaultValue = ApptimizeVars.getDefaultValue(var);
        String fullName = ApptimizeVars.getFullKey(var);
        // Overrides are consulted only in forced mode and are returned as stored, with no type
        // check, activation or logging.
        if (Apptimize.forcedVariableMode && Apptimize.overrideValues.containsKey(fullName)) {
            return (T) Apptimize.overrideValues.get(fullName);
        }
        ExperimentValue experiment = store.getVariable(fullName);
        if (experiment == null) {
            ApptimizeLog.logDebug(logTag, decodedStrings[51] + VariantItem.format(fullName) + decodedStrings[56]);
            return (T) defaultValue;
        }
        if (!experiment.getType().equals(ApptimizeVars.getType(var))) {
            ApptimizeLog.logWarning(logTag, decodedStrings[55] + VariantItem.format(fullName) + decodedStrings[54] + experiment.getType() + decodedStrings[57]);
            taskRunner.getStore().record(EventType.VARIABLE_MISMATCH);
            return (T) defaultValue;
        }
        String expectedNestedType = ApptimizeVars.getNestedType(var);
        // Nested types are checked only when the variable expects one. They exist only on
        // string-backed values, so any other value kind counts as a mismatch.
        if (expectedNestedType != null) {
            if (experiment instanceof StringExperimentValue) {
                StringExperimentValue stringExperimentValue = (StringExperimentValue) experiment;
                String nestedType = stringExperimentValue.getNestedType();
                if (!expectedNestedType.equals(nestedType)) {
                    ApptimizeLog.logWarning(logTag, decodedStrings[50] + VariantItem.format(fullName) + decodedStrings[58] + nestedType + decodedStrings[61]);
                    taskRunner.getStore().record(EventType.VARIABLE_MISMATCH);
                    return (T) defaultValue;
                }
            } else {
                ApptimizeLog.logWarning(logTag, decodedStrings[59] + VariantItem.format(fullName) + decodedStrings[53]);
                taskRunner.getStore().record(EventType.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }
        }
        // Activation happens before the value is chosen, so an entry flagged to use the default
        // still counts as activated.
        store.activateExperiment(fullName);
        Object coercedValue;
        // An entry flagged usesDefaultValue yields the variable's own default when
        // TaskRunner.depth is zero, and its stored value otherwise.
        if (experiment.usesDefaultValue()) {
            coercedValue = defaultValue;
            if (TaskRunner.depth != 0) {
                coercedValue = experiment.getValue();
            }
        } else {
            coercedValue = experiment.getValue();
        }
        ApptimizeLog.logInfo(logTag, decodedStrings[52] + VariantItem.format(fullName) + decodedStrings[60] + coercedValue + "");
        return (T) coercedValue;
    }

    public void setAttributes(Map<String, Object> attributes) {
        // Each attribute mutator in this class writes to the engine first and only then notifies
        // the tracker, so the tracker reacts to the updated settings.
        store.updateUserSettings(attributes);
        EventManager tracker = getEventManager();
        if (tracker != null) {
            tracker.onAttributesChanged();
        }
    }

    /** The hook handlers' name for setAttribute (PropertyHost.attributeStore). */
    void setValue(AttributeKey key, String attributeId, Object value) {
        setAttribute(key, attributeId, value);
    }

    public void setAttribute(AttributeKey key, String attributeId, Object value) {
        store.setSetting(key, attributeId, value);
        EventManager tracker = getEventManager();
        if (tracker != null) {
            tracker.onAttributesChanged();
        }
    }

    public void setAttributesFor(AttributeKey key, Map<String, Object> attributes) {
        store.updateSettings(key, attributes);
        EventManager tracker = getEventManager();
        if (tracker != null) {
            tracker.onAttributesChanged();
        }
    }

    public void clearAttributes(AttributeKey key) {
        store.refreshSetting(key);
        EventManager tracker = getEventManager();
        if (tracker != null) {
            tracker.onAttributesChanged();
        }
    }

    public Map<String, Object> getAttributes(AttributeKey key) {
        return store.getSettings(key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return store.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getVariantDetails() {
        return store.getTestProperties();
    }

    public void setUserId(String userId) {
        // A null ID is logged with a fixed placeholder text but is still persisted through
        // AppUtils.storeValue and passed to the engine. The persisted copy is written before the
        // engine sees the new ID.
        TraceLogger.logMessage(decodedStrings[35] + ((userId == null) ? decodedStrings[34] : userId));
        AppUtils.storeValue(context, userId);
        store.setCustomerUserId(userId);
    }

    public String getIdentifier() {
        return store.getIdentifier();
    }

    public String getCustomerUserId() {
        return store.getCustomerUserIdValue();
    }

    public void setOnExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        store.setExperimentRunListener(listener);
    }

    public void setOnTestRunListener(Apptimize.OnTestRunListener listener) {
        store.setTestRunListener(listener);
    }

    public void setOnTestEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        store.setEnrollmentChangedListener(listener);
    }

    public void addOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.addExperimentsProcessedListener(listener);
    }

    public void removeOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.removeExperimentsProcessedListener(listener);
    }

    /**
     * Walks the property names, defaults included, and throws ApptimizeException on the first key
     * outside allowedKeys or with a null value. Accepted values are written back trimmed, so
     * getters called afterwards see, for example, " 5000 " as "5000".
     */
    public static void validateProperties(Properties props) {
        int flag = TaskRunner.depth;
        Enumeration<?> names = props.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            String value = props.getProperty(key);
            if (value == null || !ApptimizeSession.allowedKeys.contains(key)) {
                throw new ApptimizeException(decodedStrings[43] + key);
            } else {
                props.setProperty(key, value.trim());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * If the direct key is present, a property is returned as read. Otherwise the selector key is
     * mapped through appNameMap, which returns null when the selector is unset. getBaseUrl and
     * getRegion follow the same pattern with their own keys and tables.
     */
    public static String getAppName(Properties props) {
        if (props.containsKey(decodedStrings[38])) {
            return props.getProperty(decodedStrings[39]);
        }
        return lookupMapped(props, decodedStrings[37], appNameMap);
    }

    public static String getBaseUrl(Properties props) {
        if (props.containsKey(decodedStrings[42])) {
            return props.getProperty(decodedStrings[41]);
        }
        return lookupMapped(props, decodedStrings[40], baseUrlMap);
    }

    public static String getRegion(Properties props) {
        if (props.containsKey(decodedStrings[73])) {
            return props.getProperty(decodedStrings[71]);
        }
        return lookupMapped(props, decodedStrings[72], regionMap);
    }

    /**
     * Returns null only when the key is absent. A present value must be one of the mapping's keys;
     * any other value throws ApptimizeException naming both the key and the value, rather than
     * falling back to null.
     */
    private static String lookupMapped(Properties props, String key, Map<String, String> mapping) {
        if (!props.containsKey(key)) {
            return null;
        }
        String value = props.getProperty(key);
        if (mapping.containsKey(value)) {
            return mapping.get(value);
        } else {
            throw new ApptimizeException(decodedStrings[44] + key + decodedStrings[45] + value);
        }
    }

    /**
     * Returns null when getBaseUrl yields null or the interval property is unset. getBaseUrl runs
     * first, so an unknown base-URL selector throws here too. Values below 3000 are raised to 3000
     * with an error logged: "500" gives 3000, while "10000" stays 10000. A non-numeric value
     * throws ApptimizeException instead of NumberFormatException.
     */
    public static Long getRefreshInterval(Properties props) {
        if (getBaseUrl(props) == null) {
            return null;
        }
        String value = props.getProperty(decodedStrings[64]);
        if (value == null) {
            return null;
        }
        try {
            Long interval = Long.parseLong(value);
            if (interval == null) {
                return null;
            }
            if (interval < 3000) {
                interval = (long) 3000;
                ApptimizeLog.logError(ApptimizeSession.logTag, decodedStrings[62]);
            }
            return interval;
        } catch (NumberFormatException e) {
            throw new ApptimizeException(decodedStrings[63]);
        }
    }

    /**
     * Same rules as getRefreshInterval under its own key and messages: "2999" becomes 3000, "abc"
     * throws ApptimizeException, and an unset value gives null.
     */
    public static Long getUpdateInterval(Properties props) {
        if (getBaseUrl(props) == null) {
            return null;
        }
        String value = props.getProperty(decodedStrings[47]);
        if (value == null) {
            return null;
        }
        try {
            Long interval = Long.parseLong(value);
            if (interval == null) {
                return null;
            }
            if (interval < 3000) {
                interval = (long) 3000;
                ApptimizeLog.logError(ApptimizeSession.logTag, decodedStrings[49]);
            }
            return interval;
        } catch (NumberFormatException e) {
            throw new ApptimizeException(decodedStrings[48]);
        }
    }

    /**
     * Three states: null when unset, otherwise Boolean.valueOf. That gives true only for "true" in
     * any letter case, so "yes" or "1" mean false.
     */
    public static Boolean getLoggingEnabled(Properties props) {
        final String loggingEnabled = props.getProperty(decodedStrings[46]);
        if (loggingEnabled != null) {
            return Boolean.valueOf(loggingEnabled);
        } else {
            return null;
        }
    }

    public static String getAppVersion(Properties props) {
        return props.getProperty(decodedStrings[32]);
    }

    /**
     * Unset, or any text other than a case-insensitive "true", means false; isOfflineMode follows
     * the same rule under its own key.
     */
    public static boolean isTestMode(Properties props) {
        final String value = props.getProperty(decodedStrings[36]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    public static boolean isOfflineMode(Properties props) {
        final String value = props.getProperty(decodedStrings[33]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    public void initialize() {
        initializeSdk(primaryQueue,
                secondaryQueue,
                context,
                taskRunner);
    }

    public static void initializeSdk(EventStore primaryQueue,
                                     EventStore secondaryQueue,
                                     Context context,
                                     TaskRunner taskRunner) {
        // Steps run in this fixed order: the queues are flushed, preferences are initialized with
        // the context, and then saved state is loaded and the resource cache installed. An
        // exception from any step stops the later ones.
        flushQueues(primaryQueue, secondaryQueue);
        PreferenceStore.getInstance().init(context);
        StateCache.load(context, taskRunner);
        ResourceCacheHolder.install(UriStore.fromContext(context));
    }

    public static void flushQueues(EventStore primaryQueue, EventStore secondaryQueue) {
        // Disk writes are allowed on this thread only for the two calls below. The finally block
        // restores the previous policy even if either call throws. If the primary queue's call
        // throws, the secondary queue is not reached.
        final StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            primaryQueue.getDatabase().openReader().endTransaction();
            secondaryQueue.getDatabase().openReader().endTransaction();
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    /** Stops this session's engine and dashboard link; ReinitTask then sets a new one up. */
    public void reset() {
        // The engine is stopped before the tracker; the tracker may be null, hence the check.
        store.shutDown();
        if (tracker != null) {
            tracker.shutdown();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RuntimeException runNamedTest(ApptimizeTest instance, String fullName, String treatment) {
        // Builds a definition from fullName and treatment instead of looking one up. invokeTest
        // therefore always sees a definition: the method name comes from it, the chosen method is
        // logged, and the experiment is activated whenever store is not null.
        TestDefinition testDef = new TestDefinition(fullName, treatment, false, null, null);
        return invokeTest(instance, testDef, fullName, store);
    }

    // Undoes the single-character mask applied to one-character literals.
    private static char[] unmask(String s) {
        // Empty and multi-character inputs come back unchanged. A one-character input is XORed
        // with 0x16 and then also goes through decode's key.
        char[] chars = s.toCharArray();
        if (chars.length < 2 && chars.length != 0) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // Decodes a masked literal with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 22;
                    break;
            }
            // The key index is i % 5, so the sixth character (i = 5) reuses the first key, 83, and
            // the eighth (i = 7) uses 21.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal results share a single String object.
        return new String(chars).intern();
    }

    /**
     * Read by fixed positions throughout the class for log texts, property keys and method names,
     * so reordering its initializer shifts every use.
     */
    private static final String[] decodedStrings;
    private static final String logTag;
    /**
     * Public and non-final, so any code can replace it after class initialization.
     */
    public static String keyPrefix;
    /**
     * Unmodifiable; validateProperties rejects any property key not in this set.
     */
    static final Set<String> allowedKeys;
    /**
     * Selector-to-value tables for lookupMapped. They are unmodifiable, so a selector value not
     * listed throws rather than being added.
     */
    static final Map<String, String> appNameMap;
    static final Map<String, String> baseUrlMap;
    static final Map<String, String> regionMap;

    static {
        // Filled once during class initialization, before any static helper or constructor can use
        // the tables.
        decodedStrings = new String[] {
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask(""))
        };
        // The simple class name, used as the tag of every ApptimizeLog call in this class.
        logTag = ApptimizeSession.class.getSimpleName();
        keyPrefix = decode(unmask(""));

        Set<String> keys = new HashSet<String>();
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        keys.add(decode(unmask("")));
        allowedKeys = Collections.unmodifiableSet(keys);

        Map<String, String> defaults = new HashMap<String, String>();
        defaults.put(decode(unmask("")), decode(unmask("")));
        defaults.put(decode(unmask("")), decode(unmask("")));
        appNameMap = Collections.unmodifiableMap(defaults);

        Map<String, String> sources = new HashMap<String, String>();
        sources.put(decode(unmask("")), decode(unmask("")));
        sources.put(decode(unmask("")), decode(unmask("")));
        baseUrlMap = Collections.unmodifiableMap(sources);

        Map<String, String> formats = new HashMap<String, String>();
        formats.put(decode(unmask("")), decode(unmask("")));
        formats.put(decode(unmask("")), decode(unmask("")));
        regionMap = Collections.unmodifiableMap(formats);
    }

}
