/*
 * Holds one parsed experiment metadata tree and converts it to and from JSON. fromJson checks the
 * format version, title and keys, hands targeting, rules, triggers, buckets, SDK entries and
 * variant specs to their own parsers, and builds an immutable instance; toJson writes the same
 * parts back into one object. Queries such as findVariantAt, getVariants, getActions and getResult
 * walk the tree by handing a visitor to accept, and getChildren supplies the children in a fixed
 * order. The same values are also exposed under the Experiment and MetadataRoot method names.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment's basic properties, read from and written to JSON.
 */
public class ExperimentConfig extends MetadataRoot implements Exportable, TreeNode, Source, Experiment {

    /**
     * JSON key and message texts, read by index in the parser and the writer; filled once in the
     * static block below.
     */
    private static final String[] strings;
    private final int formatVersion;
    private final String title;
    private final int order;
    private final List<String> tags;
    private final List<String> keys;
    private final FilterSet targeting;
    private final RuleSet rules;
    private final List<Trigger> conditions;
    private final List<Bucket> buckets;
    private final List<ServiceSpec> sdkEntries;
    private final List<VariantSpec> variantSpecs;

    /**
     * Only fromJson calls this, after the required parts have been validated.
     */
    private ExperimentConfig(int formatVersion,
                             String title,
                             int order,
                             List<String> tags,
                             List<String> keys,
                             FilterSet targeting,
                             RuleSet rules,
                             List<Trigger> conditions,
                             List<Bucket> buckets,
                             List<ServiceSpec> sdkEntries,
                             List<VariantSpec> variantSpecs) {
        this.formatVersion = formatVersion;
        this.title = title;
        this.order = order;
        // Each list is copied and wrapped, so later changes to the parser's lists cannot reach the
        // config and callers of the getters cannot modify it.
        this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
        this.keys = Collections.unmodifiableList(new ArrayList<>(keys));
        this.targeting = targeting;
        this.rules = rules;
        this.conditions = Collections.unmodifiableList(new ArrayList<>(conditions));
        this.buckets = Collections.unmodifiableList(new ArrayList<>(buckets));
        this.sdkEntries = Collections.unmodifiableList(new ArrayList<>(sdkEntries));
        this.variantSpecs = Collections.unmodifiableList(new ArrayList<>(variantSpecs));
    }

    static {
        // Each entry becomes a string by XORing every character with one of five values picked by
        // its position modulo 5; the table is complete before any static method can index it.
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        final String[] decoded = new String[22];

        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            final int length = chars.length;
            int i = 0;

            // XOR each character with a five-character repeating key
            while (i < length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 127;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }

            // Interned, so equal texts share one instance.
            decoded[index] = new String(chars).intern();
        }

        strings = decoded;
    }

    /**
     * Creates an ExperimentConfig without any content.
     */
    public ExperimentConfig() {
        // All lists, targeting and rules are null here, so toJson and getChildren throw a
        // NullPointerException on such an instance; only configs from fromJson support them.
        this.formatVersion = -1;
        this.title = null;
        this.order = -1;
        this.tags = null;
        this.keys = null;
        this.targeting = null;
        this.rules = null;
        this.conditions = null;
        this.buckets = null;
        this.sdkEntries = null;
        this.variantSpecs = null;
    }

    /**
     * Required: the format version, a non-empty title, the order, and a keys array with at least
     * one non-empty entry; a missing required value makes org.json throw JSONException. The other
     * arrays are optional and become empty lists when absent.
     */
    public static ExperimentConfig fromJson(JSONObject json, TaskRunner taskRunner) throws JSONException, ConfigException {
        try {
            // The flag is read once; when it is non-zero each list loop below stops after its
            // first element, and when it is zero every element is read.
            final int b = VariantItem.loopFlag;
            final int formatVersion = json.getInt(ExperimentConfig.strings[2]);
            // Only format version 4 is accepted; for example 3 or 5 throws ConfigException before
            // anything else is parsed.
            if (formatVersion != 4) {
                throw new ConfigException(ExperimentConfig.strings[6]);
            }
            final String title = json.getString(ExperimentConfig.strings[4]);
            // An empty title is rejected with ConfigException.
            if ((title == null) || ("".equals(title))) {
                throw new ConfigException(ExperimentConfig.strings[5]);
            }
            final int order = json.getInt(ExperimentConfig.strings[0]);
            final List<String> tags = new ArrayList<>();
            final JSONArray tagsArray = json.optJSONArray(ExperimentConfig.strings[10]);
            if (tagsArray != null) {
                int index = 0;
                while (true) {
                    if (index == tagsArray.length()) {
                        break;
                    }
                    tags.add(tagsArray.getString(index));
                    ++index;
                    if (b != 0) {
                        SdkTask.inverted = !SdkTask.inverted;
                        break;
                    }
                }
            }
            final List<String> keys = new ArrayList<>();
            // Unlike the other arrays this uses getJSONArray, so a missing keys entry throws
            // JSONException instead of giving an empty list.
            final JSONArray keysArray = json.getJSONArray(ExperimentConfig.strings[9]);
            int keyIndex = 0;
            while (true) {
                if (keyIndex == keysArray.length()) {
                    break;
                }
                final String key = keysArray.getString(keyIndex);
                // A single empty key rejects the whole config.
                if ((key == null) || ("".equals(key))) {
                    throw new ConfigException(ExperimentConfig.strings[11]);
                }
                keys.add(key);
                ++keyIndex;
                if (b != 0) {
                    break;
                }
            }
            // An empty keys array such as [] throws ConfigException.
            if (keys.size() == 0) {
                throw new ConfigException(ExperimentConfig.strings[8]);
            }
            // Targeting and rules are parsed from the whole experiment object, and toJson writes
            // them back into that same object.
            final FilterSet targeting = FilterSet.fromJson(json, taskRunner);
            final RuleSet rules = RuleSet.fromJson(json, taskRunner);
            final List<Trigger> conditions = new ArrayList<>();
            final JSONArray conditionsArray = json.optJSONArray(ExperimentConfig.strings[7]);
            if (conditionsArray != null) {
                int index = 0;
                while (true) {
                    if (index == conditionsArray.length()) {
                        break;
                    }
                    // Each element must be a JSON object; getJSONObject throws JSONException
                    // otherwise.
                    conditions.add(Trigger.fromJson(conditionsArray.getJSONObject(index), taskRunner));
                    ++index;
                    if (b != 0) {
                        break;
                    }
                }
            }
            final List<Bucket> buckets = new ArrayList<>();
            final JSONArray bucketsArray = json.optJSONArray(ExperimentConfig.strings[3]);
            if (bucketsArray != null) {
                int index = 0;
                while (true) {
                    if (index == bucketsArray.length()) {
                        break;
                    }
                    buckets.add(Bucket.fromJson(bucketsArray.getJSONObject(index), taskRunner));
                    ++index;
                    if (b != 0) {
                        break;
                    }
                }
            }
            final List<ServiceSpec> sdkEntries = new ArrayList<>();
            final JSONArray sdkEntriesArray = json.optJSONArray(ExperimentConfig.strings[1]);
            if (sdkEntriesArray != null) {
                int index = 0;
                while (true) {
                    if (index == sdkEntriesArray.length()) {
                        break;
                    }
                    sdkEntries.add(ServiceSpec.parse(sdkEntriesArray.getJSONObject(index), taskRunner));
                    ++index;
                    if (b != 0) {
                        break;
                    }
                }
            }
            final List<VariantSpec> variantSpecs = new ArrayList<>();
            final JSONArray variantSpecsArray = json.optJSONArray(ExperimentConfig.strings[12]);
            if (variantSpecsArray != null) {
                int index = 0;
                while (index < variantSpecsArray.length()) {
                    variantSpecs.add(VariantSpec.fromJson(variantSpecsArray.getJSONObject(index), taskRunner));
                    ++index;
                    if (b != 0) {
                        break;
                    }
                }
            }
            // The constructor copies these lists, so the local ones are not kept.
            return new ExperimentConfig(formatVersion, title, order, tags, keys, targeting, rules, conditions, buckets,
                    sdkEntries, variantSpecs);
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged; sneakyThrow only rethrows it, and
            // the throw statement exists only to satisfy the compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            final int b = VariantItem.loopFlag;
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ExperimentConfig.strings[18], this.formatVersion);
            jsonObject.put(ExperimentConfig.strings[16], this.title);
            jsonObject.put(ExperimentConfig.strings[19], this.order);
            // Empty optional lists are left out instead of being written as empty arrays, while
            // the keys array is always written.
            if (!this.tags.isEmpty()) {
                final JSONArray jsonArray = new JSONArray();
                for (String tag : this.tags) {
                    jsonArray.put(tag);
                    if (b != 0) {
                        break;
                    }
                }
                jsonObject.put(ExperimentConfig.strings[14], jsonArray);
            }
            final JSONArray keysArray = new JSONArray();
            for (String key : this.keys) {
                keysArray.put(key);
                if (b != 0) {
                    break;
                }
            }
            jsonObject.put(ExperimentConfig.strings[21], keysArray);
            // These add their fields straight into jsonObject rather than returning a nested
            // value.
            this.targeting.toJson(jsonObject);
            this.rules.toJson(jsonObject);
            if (!this.conditions.isEmpty()) {
                final JSONArray conditionsArray = new JSONArray();
                for (Trigger condition : this.conditions) {
                    conditionsArray.put(condition.toJson());
                    if (b != 0) {
                        break;
                    }
                }
                jsonObject.put(ExperimentConfig.strings[20], conditionsArray);
            }
            if (!this.buckets.isEmpty()) {
                final JSONArray bucketsArray = new JSONArray();
                for (Bucket bucket : this.buckets) {
                    bucketsArray.put(bucket.toJson());
                    if (b != 0) {
                        break;
                    }
                }
                jsonObject.put(ExperimentConfig.strings[13], bucketsArray);
            }
            if (!this.sdkEntries.isEmpty()) {
                final JSONArray sdkEntriesArray = new JSONArray();
                for (ServiceSpec sdkEntry : this.sdkEntries) {
                    sdkEntriesArray.put(sdkEntry.toJson());
                    if (b != 0) {
                        break;
                    }
                }
                jsonObject.put(ExperimentConfig.strings[17], sdkEntriesArray);
            }
            if (!this.variantSpecs.isEmpty()) {
                final JSONArray variantSpecsArray = new JSONArray();
                for (VariantSpec variantSpec : this.variantSpecs) {
                    variantSpecsArray.put(variantSpec.toJson());
                    if (b != 0) {
                        break;
                    }
                }
                jsonObject.put(ExperimentConfig.strings[15], variantSpecsArray);
            }
            return jsonObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int getOrder() {
        return order;
    }

    /**
     * Returns the keys of the experiment.
     *
     * @return the keys for the experiment
     */
    @Override
    public List<String> getTags() {
        // fromJson guarantees this list holds at least one non-empty entry; it is unmodifiable.
        return keys;
    }

    @Override
    public List<String> getEndpoints() {
        // Returns the list filled from the optional tags array, which can be empty;
        // ExperimentEngine.uploadPendingEvents reads it as the upload endpoints and stops when it
        // is empty.
        return tags;
    }

    /**
     * Returns the filters of the experiment's targeting.
     *
     * @return the filters for the experiment
     */
    @Override
    public List<Condition> getConditions() {
        return targeting.getAllRules();
    }

    /**
     * Returns the filters of the experiment's rules.
     *
     * @return the filters for the experiment
     */
    @Override
    public List<Condition> getActivateConditions() {
        return rules.getAllRules();
    }

    /** @return what the feature flag state is kept for: the config's title */
    public String getTitle() {
        return title;
    }

    public List<VariantSpec> getVariantSpecs() {
        return variantSpecs;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    /**
     * The matcher writes its match into result while the visitor walks from this root; result
     * stays null when no variant matches, and callers such as ExperimentEngine.findTest pass that
     * null on.
     */
    public TestVariant findVariantAt(long variantKey) {
        final AtomicReference<TestVariant> result = new AtomicReference<>(null);
        accept(new VisitorWrapper(new VariantIdMatcher(this, variantKey, result)));
        return result.get();
    }

    /**
     * Gets all the {@link PathEntry}s for this node
     *
     * @return the paths
     */
    @Override
    public List<PathEntry> getActions() {
        final List<PathEntry> paths = new ArrayList<>();
        // A new list is filled on each call by walking the whole tree.
        accept(new CollectingVisitorWrapper(new PathCollectorVisitor(this, paths)));
        return paths;
    }

    public List<ServiceSpec> getSdkEntries() {
        return sdkEntries;
    }

    // The Experiment names (MetadataEvaluator's) of the order, title, conditions and rules
    @Override
    public int getPriority() {
        return getOrder();
    }

    @Override
    public String getKey() {
        return getTitle();
    }

    @Override
    public List<Condition> getPrerequisites() {
        return getConditions();
    }

    @Override
    public List<ServiceSpec> getConditionTriggers() {
        return getSdkEntries();
    }

    /** The settings of every targeted experiment of this metadata, merged over the defaults. */
    @Override
    public ConfigValues getResult() {
        final ConfigBuilder settings = ConfigBuilder.createDefault();
        final GatedEventForwarder forwarder = new GatedEventForwarder(settings);
        // The gate returns true on every call, so it never holds the forwarder back while the
        // filtering visitor walks the tree and writes into settings.
        GatedEventForwarder.setGateFilter(forwarder, new BooleanSource() {
            @Override
            public boolean get() {
                return true;
            }
        });
        accept(new FilteringVisitor(forwarder));
        // Starts from the defaults on each call, so repeated calls begin fresh rather than adding
        // up.
        return settings.build();
    }

    /**
     * @return a list of TestVariant objects contained in this node
     */
    public List<TestVariant> getVariants() {
        final List<TestVariant> variants = new ArrayList<>();
        // Walks the whole tree on each call; getGroups and ExperimentEngine.getTestProperties both
        // rely on this list.
        accept(new CollectingVisitorWrapper(new VariantCollector(this, variants)));
        return variants;
    }

    /**
     * @return the groups contained in this node: each variant that carries a group key stands for its group
     */
    public List<ExperimentGroup> getGroups() {
        final List<ExperimentGroup> groups = new ArrayList<>();
        // Variants with a null group key are skipped; two variants sharing a group key give two
        // groups, since nothing is merged.
        for (TestVariant variant : getVariants()) {
            if (variant.getGroupKey() != null) {
                groups.add(new ExperimentGroup(variant));
            }
        }
        return groups;
    }

    /**
     * @return a list of the variant specs ({@link VariantSpec}) and variants contained in this node
     */
    public List<TreeNode> getOutcomes() {
        final List<TreeNode> outcomes = new ArrayList<>();
        accept(new CollectingVisitorWrapper(new VariantListCollector(this, outcomes)));
        return outcomes;
    }

    @Override
    public boolean accept(NodeVisitor nodeVisitor) {
        // The visitor receives this node and chooses how far to walk; its answer is returned
        // unchanged.
        return nodeVisitor.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Children come in a fixed order: triggers, buckets, SDK entries, then variant specs; a
        // new unmodifiable list is built on each call.
        final List<TreeNode> list = new ArrayList<>();
        list.addAll(conditions);
        list.addAll(buckets);
        list.addAll(sdkEntries);
        list.addAll(variantSpecs);
        return Collections.unmodifiableList(list);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets any throwable leave without a throws clause; the declared
        // RuntimeException return value is never produced.
        throw (T) thrown;
    }

}
