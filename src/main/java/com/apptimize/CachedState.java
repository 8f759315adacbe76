/*
 * Holds an immutable snapshot of configuration and enrollment state, compares two snapshots to
 * report enrollment changes, and converts a snapshot to and from JSON. The constructors copy every
 * collection into unmodifiable wrappers, and the with-methods build new instances rather than
 * mutating. notifyChanges turns the enrolled id sets of an old and a new state into listener
 * callbacks, resolving ids to TestVariant objects through each state's ExperimentConfig. toJson
 * and fromJson use the shared keys table, which a static initializer fills when the class loads,
 * so those names are ready before any instance exists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachedState {
    public static final String className = CachedState.class.getSimpleName();

    private final Map<String, ExperimentValue> experiments;
    private final Map<String, ExperimentValue> overrides;
    private final ConfigTree context;
    private final Set<String> tags;
    /**
     * Keyed by string. Serialized through serializeTimestamps and read back through
     * parseTimestamps, where a non-numeric value becomes 0.
     */
    private final Map<String, Long> variantIds;
    /**
     * Ids that notifyChanges resolves with findVariantAt and compares against TestVariant.getId(),
     * not getTestId().
     */
    private final Set<Long> enrolledIds;
    private final Set<Long> excludedIds;
    private final String uuid;
    private final boolean enabled;
    private final List<PathEntry> conditions;
    /**
     * Taken from the context config's getOrder() when one exists; otherwise passed in or read from
     * JSON.
     */
    private final int revision;

    public CachedState(ConfigTree context,
                       Map<String, ExperimentValue> experiments,
                       Map<String, ExperimentValue> overrides,
                       Map<String, Long> variantIds,
                       Set<Long> enrolledIds,
                       Set<Long> excludedIds,
                       Set<String> tags,
                       List<PathEntry> conditions,
                       String uuid,
                       boolean enabled,
                       int revision) {
        this.context     = context;
        // Copying before the null check means a null collection argument, excludedIds and
        // conditions included, throws NullPointerException from the copy constructor; only uuid
        // may be null.
        this.experiments = Collections.unmodifiableMap(new HashMap<>(experiments));
        this.overrides  = Collections.unmodifiableMap(new HashMap<>(overrides));
        this.variantIds  = Collections.unmodifiableMap(new HashMap<>(variantIds));
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<>(enrolledIds));
        this.excludedIds = Collections.unmodifiableSet(new HashSet<>(excludedIds));
        this.tags        = Collections.unmodifiableSet(new HashSet<>(tags));
        this.conditions  = Collections.unmodifiableList(new ArrayList<>(conditions));
        this.uuid        = uuid;

        DebugLog.logList(keys[23], this.conditions);

        // Reached only for a null context, because the copies above have already thrown for any
        // null collection it lists.
        if (context == null ||
            experiments == null ||
            overrides == null ||
            variantIds == null ||
            enrolledIds == null ||
            tags == null) {
            throw new NullPointerException();
        }

        this.enabled     = enabled;
        this.revision    = revision;
    }

    /** A state built from a processed tree: nothing excluded yet, enabled, at the tree's revision. */
    public CachedState(ConfigTree context,
                       Map<String, ExperimentValue> experiments,
                       Map<String, ExperimentValue> overrides,
                       Map<String, Long> variantIds,
                       Set<Long> enrolledIds,
                       Set<String> tags,
                       List<PathEntry> conditions) {
        // The revision falls back to 0 when the context has no config. A null context still ends
        // in NullPointerException from the main constructor.
        this(context, experiments, overrides, variantIds, enrolledIds, new HashSet<Long>(), tags, conditions, null, true,
                context != null && context.getConfig() != null ? context.getConfig().getOrder() : 0);
    }

    /**
     * Keeps every collection and swaps the tree. The revision follows the new config's order, or
     * stays the same when that config is null. A null newContext throws NullPointerException.
     */
    public CachedState withContext(ConfigTree newContext) {
        int newRevision = this.revision;
        if (newContext != null && newContext.getConfig() != null) {
            newRevision = newContext.getConfig().getOrder();
        }
        return new CachedState(newContext, experiments, overrides, variantIds, enrolledIds, excludedIds, tags, conditions, uuid, enabled, newRevision);
    }

    /**
     * Keeps the revision even though the config changes. Since construction rejects a null
     * context, the null branch here always takes the withValue path.
     */
    public CachedState withSource(MetadataRoot value) {
        final ConfigTree newContext = context != null ? context.withValue(value) : null;
        return new CachedState(newContext, experiments, overrides, variantIds, enrolledIds, excludedIds, tags, conditions, uuid, enabled, revision);
    }

    /**
     * Logs a stack trace through DebugLog on every call, then returns the unmodifiable list.
     */
    public List<PathEntry> getConditions() {
        DebugLog.logStackTrace(keys[0]);
        return conditions;
    }

    public int getRevision() {
        return revision;
    }

    public ConfigTree getContext() {
        return context;
    }

    public Map<String, ExperimentValue> getExperiments() {
        return experiments;
    }

    public Map<String, ExperimentValue> getOverrides() {
        return overrides;
    }

    public Set<String> getTags() {
        return tags;
    }

    public Map<String, Long> getVariantIds() {
        return variantIds;
    }

    public String getUuid() {
        return uuid;
    }

    public Set<Long> getEnrolledIds() {
        return enrolledIds;
    }

    public Set<Long> getExcludedIds() {
        return excludedIds;
    }

    /**
     * Does nothing without a listener. A null oldState counts as nothing enrolled before, and a
     * null newState as nothing enrolled now and no experiments currently configured.
     */
    public static void notifyChanges(final CachedState oldState,
                                     final CachedState newState,
                                     final UnenrollmentListener listener) {
        if (listener == null) {
            return;
        }

        final Set<Long> oldEnrollments = new HashSet<>();
        if (oldState != null) {
            oldEnrollments.addAll(oldState.getEnrolledIds());
        }

        final Set<Long> newEnrollments = new HashSet<>();
        final Set<Long> changedExperiments = new HashSet<>();
        final Set<Long> currentExperiments = new HashSet<>();
        if (newState != null) {
            newEnrollments.addAll(newState.getEnrolledIds());
            // Test ids in the new config mark experiments still running, so a dropped variant
            // outside this set is reported as EXPERIMENT_STOPPED.
            final ExperimentConfig configuration = newState.getConfigSource();
            if (configuration != null) {
                for (TestVariant experiment : configuration.getVariants()) {
                    currentExperiments.add(experiment.getTestId());
                }
            }
        }

        List<TestVariant> oldExperiments = oldState != null ? oldState.getExperimentsFor(oldEnrollments) : new ArrayList<TestVariant>();
        Set<String> newEnrolledKeys = newState != null ? newState.getEnrolledKeys() : new HashSet<String>();
        List<TestVariant> newExperiments = newState != null ? newState.getExperimentsFor(newEnrollments) : new ArrayList<TestVariant>();
        // Variant ids enrolled before but not now; only old variants whose getId() falls here get
        // an unenrollment callback.
        final Set<Long> removedExperiments = new HashSet<>(oldEnrollments);
        removedExperiments.removeAll(newEnrollments);
        // Every resolved new variant's test id goes in, so membership means the test still enrolls
        // the user, possibly in another variant.
        for(TestVariant experiment : newExperiments){
            changedExperiments.add(experiment.getTestId());
        }
        final Set<Long> unenrolledExperiments = new HashSet<>();
        final Set<Long> unenrolledBasedOnVariantEnrollment = new HashSet<>();
        for (TestVariant experiment : oldExperiments) {
            unenrolledExperiments.add(experiment.getTestId());
            // A previously enrolled experiment that is still enrolled with the same variant is not reported.
            if (!removedExperiments.contains(experiment.getId())) { continue; }
            // The checks run in this order and the first match wins. A group key that
            // getEnrolledKeys found among the new overrides means WINNER_SELECTED, even if the
            // test has also stopped.
            if (newEnrolledKeys.contains(experiment.getGroupKey())) {
                listener.onUnenrolledWithReason(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            } else if (!currentExperiments.contains(experiment.getTestId())) {
                listener.onUnenrolledWithReason(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            } else if (changedExperiments.contains(experiment.getTestId())) {
                // Always true here, because the variant is already in removedExperiments.
                if (!newEnrollments.contains(experiment.getId())) {
                    listener.onUnenrolledWithReason(experiment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    unenrolledBasedOnVariantEnrollment.add(experiment.getTestId());
                }
            } else {
                listener.onUnenrolledWithReason(experiment, Apptimize.UnenrollmentReason.OTHER);
            }
        }
        final Set<Long> enrolledExperiments = new HashSet<>();
        for (TestVariant experiment: oldExperiments) {
            enrolledExperiments.add(experiment.getTestId());
        }
        // Example: old enrolled variant 7 of test 3 and new enrolled variant 8 of test 3. Variant
        // 7 gets VARIANT_CHANGED and test 3 is recorded, so variant 8 still gets onEnrolled here
        // although test 3 was enrolled before.
        for (TestVariant experiment : newExperiments) {
            if (!enrolledExperiments.contains(experiment.getTestId()) || unenrolledBasedOnVariantEnrollment.contains(experiment.getTestId())) {
                listener.onEnrolled(experiment);
            }
        }
    }

    /**
     * Returns null when the tree's config is not an ExperimentConfig, which makes the lookups
     * below come back empty.
     */
    public ExperimentConfig getConfigSource() {
        ConfigTree snapshot = getContext();
        if (snapshot == null) { return null; }
        MetadataRoot value = snapshot.getConfig();
        if (!(value instanceof ExperimentConfig)) { return null; }
        return (ExperimentConfig)value;
    }

    /**
     * Ids that findVariantAt cannot resolve are skipped, so the list can be shorter than the set,
     * and its order follows HashSet iteration.
     */
    public List<TestVariant> getExperimentsFor(Set<Long> experimentIds) {
        List<TestVariant> experiments = new ArrayList<>();
        if (experimentIds == null) { return experiments; }

        ExperimentConfig experimentConfig = getConfigSource();
        if (experimentConfig == null) { return experiments; }

        for (long id : experimentIds) {
            final TestVariant experimentFound = experimentConfig.findVariantAt(id);
            if (experimentFound != null) {
                experiments.add(experimentFound);
            }
        }

        return experiments;
    }

    /**
     * A group counts once, on its first entry that equals any override value. The test relies on
     * ExperimentValue and VariantItem equals(); groups with null entries are skipped.
     */
    public Set<String> getEnrolledKeys() {
        Set<String> enrolledKeys = new HashSet<>();
        ExperimentConfig configSource = getConfigSource();
        if (configSource == null) { return enrolledKeys; }

        Collection<ExperimentValue> enrolledConfigs = getOverrides().values();
        for (ExperimentGroup group : configSource.getGroups()) {
            if (group.getEntries() == null) {
                continue;
            }
            for (VariantItem entry : group.getEntries()) {
                if (enrolledConfigs.contains(entry)) {
                    enrolledKeys.add(group.getKey());
                    break;
                }
            }
        }

        return enrolledKeys;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns null for a null state or a JSONException. A static synchronized method locks the
     * class, and toJson then locks the state itself.
     */
    public synchronized static String toJsonString(final CachedState state, boolean isDeviceConfig) {
        if (state == null) { return null; }
        try {
            return state.toJson(isDeviceConfig).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A JSONException or ConfigException yields null instead of a partial state. Other runtime
     * exceptions, such as a failed cast in parseExperiments, still propagate.
     */
    public synchronized static CachedState fromJsonString(String json, final TaskRunner taskRunner) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return fromJson(jsonObject, taskRunner);
        } catch (JSONException | ConfigException e) {
            return null;
        }
    }

    /**
     * Writes each field under a name from keys. fromJson reads with a separate set of indices, so
     * a round trip needs each write index and its matching read index to hold the same name.
     */
    public synchronized JSONObject toJson(boolean isDeviceConfig) throws JSONException {
        final JSONObject jsonObject = new JSONObject();

        jsonObject.put(keys[8], context.toJson(isDeviceConfig));
        jsonObject.put(keys[10], serializeExperiments());
        jsonObject.put(keys[5], serializeOverrides());
        jsonObject.put(keys[6], serializeConditions());
        jsonObject.put(keys[9], serializeEnrolledIds());
        jsonObject.put(keys[3], serializeExcludedIds());
        jsonObject.put(keys[4], serializeTags());
        // With org.json, putting a null value removes the key, so a null uuid is omitted and reads
        // back as null through optString's default.
        jsonObject.put(keys[2], uuid);
        jsonObject.put(keys[11], enabled);
        // variantIds is written here under the timestamps serializer name.
        jsonObject.put(keys[1], serializeTimestamps());
        jsonObject.put(keys[7], revision);

        return jsonObject;
    }

    /**
     * The fields are unmodifiable copies, so each serializer walks a snapshot that cannot change
     * during the loop.
     */
    private synchronized JSONObject serializeExperiments() throws JSONException {
        if (experiments == null) { return null; }

        final JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, ExperimentValue> entry : experiments.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue().toJson());
        }

        return jsonObject;
    }

    private synchronized JSONObject serializeOverrides() throws JSONException {
        if (overrides == null) { return null; }

        final JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, ExperimentValue> entry : overrides.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue().toJson());
        }

        return jsonObject;
    }

    private synchronized JSONArray serializeConditions() throws JSONException {
        if (conditions == null) { return null; }

        final JSONArray jsonArray = new JSONArray();
        for (PathEntry condition : conditions) {
            jsonArray.put(condition.toJson());
        }

        return jsonArray;
    }

    private synchronized JSONArray serializeEnrolledIds() {
        if (enrolledIds == null) { return null; }

        final JSONArray jsonArray = new JSONArray();
        for (long id : enrolledIds) {
            jsonArray.put(id);
        }

        return jsonArray;
    }

    private synchronized JSONArray serializeExcludedIds() {
        if (excludedIds == null) { return null; }

        final JSONArray jsonArray = new JSONArray();
        for (long id : excludedIds) {
            jsonArray.put(id);
        }

        return jsonArray;
    }

    private synchronized JSONArray serializeTags() {
        if (tags == null) { return null; }

        final JSONArray jsonArray = new JSONArray();
        for (String tag : tags) {
            jsonArray.put(tag);
        }

        return jsonArray;
    }

    /**
     * Writes variantIds as a flat object of string keys to long values, the shape parseTimestamps
     * expects.
     */
    private synchronized JSONObject serializeTimestamps() throws JSONException {
        if (variantIds == null) { return null; }

        final JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Long> entry : variantIds.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }

        return jsonObject;
    }

    /**
     * Absent sections parse to empty collections, so only a context the tree parser rejects, or a
     * malformed entry, makes the constructor or a parser throw.
     */
    public static CachedState fromJson(JSONObject jsonObject, final TaskRunner taskRunner) throws JSONException, ConfigException {
        if (jsonObject == null) { return null; }

        ConfigTree         context      = parseContext(jsonObject.optJSONObject(keys[13]), taskRunner);
        Map<String, ExperimentValue> experiments  = parseExperiments(jsonObject.optJSONObject(keys[16]), taskRunner);
        Map<String, ExperimentValue> overrides   = parseExperiments(jsonObject.optJSONObject(keys[12]), taskRunner);
        List<PathEntry>  conditions   = parseConditions(jsonObject.optJSONArray(keys[21]), taskRunner);
        Set<Long>        enrolledIds  = parseIds(jsonObject.optJSONArray(keys[14]));
        Set<Long>        excludedIds  = parseIds(jsonObject.optJSONArray(keys[17]));
        Set<String>      tags         = parseTags(jsonObject.optJSONArray(keys[15]));
        String           uuid         = jsonObject.optString(keys[20], null);
        // A missing flag reads as false, although the convenience constructor creates enabled
        // states.
        boolean          enabled      = jsonObject.optBoolean(keys[22], false);
        Map<String, Long> variantIds  = parseTimestamps(jsonObject.optJSONObject(keys[18]));
        // optInt yields 0 when the field is absent or not numeric.
        int              revision=jsonObject.optInt(keys[19]);

        return new CachedState(context, experiments, overrides, variantIds, enrolledIds, excludedIds, tags, conditions, uuid, enabled, revision);
    }

    private static ConfigTree parseContext(JSONObject jsonObject, final TaskRunner taskRunner) throws JSONException, ConfigException {
        return ConfigTree.fromJson(jsonObject, taskRunner);
    }

    private static Map<String, ExperimentValue> parseExperiments(JSONObject jsonObject, final TaskRunner taskRunner) throws JSONException, ConfigException {
        final Map<String, ExperimentValue> map = new HashMap<>();

        if (jsonObject != null) {
            for(Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                String experimentKey = iter.next();
                // Each value must parse to an ExperimentValue, or the cast throws
                // ClassCastException. getJSONObject throws JSONException for a non-object entry.
                final ExperimentValue experimentValue = (ExperimentValue) VariantItem.parse(jsonObject.getJSONObject(experimentKey), taskRunner);
                map.put(experimentKey, experimentValue);
            }
        }

        return map;
    }

    /**
     * taskRunner is accepted but not passed on; each element must be a JSON object for
     * getJSONObject.
     */
    private static List<PathEntry> parseConditions(JSONArray jsonArray, final TaskRunner taskRunner) throws JSONException {
        final List<PathEntry> list = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(PathEntry.fromJson(jsonArray.getJSONObject(i)));
            }
        }

        return list;
    }

    /**
     * getLong throws JSONException for an element that cannot be read as a number, which fails the
     * whole parse.
     */
    private static Set<Long> parseIds(JSONArray jsonArray) throws JSONException {
        final Set<Long> set = new HashSet<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                set.add(jsonArray.getLong(i));
            }
        }

        return set;
    }

    private static Set<String> parseTags(JSONArray jsonArray) throws JSONException {
        final Set<String> set = new HashSet<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                set.add(jsonArray.getString(i));
            }
        }

        return set;
    }

    private static Map<String, Long> parseTimestamps(JSONObject jsonObject) {
        final Map<String, Long> map = new HashMap<>();

        if (jsonObject != null) {
            for(Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                String experimentKey = iter.next();
                // optLong turns a missing or non-numeric value into 0 instead of throwing, unlike
                // parseIds.
                map.put(experimentKey, jsonObject.optLong(experimentKey));
            }
        }

        return map;
    }


    /**
     * Field names for toJson and fromJson and log labels. Indices are fixed, and the static block
     * fills all 24 once at class load.
     */
    private static final String keys[];

    static {
        // Each entry passes through decode at the same index, so the table and the uses of keys
        // above must stay aligned.
        final String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        keys = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            keys[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR cipher the keys are stored with.
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the input string is left unchanged.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles every five positions by index, not by character value. The character
            // at index 7 uses 7 % 5 = 2, the mask 91, and the character at index 10 uses mask 57
            // again.
            switch (i % 5) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // interns the result so equal names share one String instance, and an empty input returns
        // an empty string.
        return new String(chars).intern();
    }

}
