/*
 * Holds one parsed spec: a single key-value header, filter and rule condition sets, and an
 * unmodifiable item list. parse builds it from a JSON object, toJson writes it back, and toPayload
 * turns the header and items into a PathEntry. The condition getters expose the rules as
 * activation triggers and the filters as prerequisites, and as a tree node it is a leaf that
 * visitors accept directly.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSpec implements Exportable, TreeNode, Source, ConditionTrigger {
    private final FilterSet filters;
    private final String     key;
    private final String     value;
    private final RuleSet    rules;

    private final List<Item> items;

    private static final String[] strings;

    static {
        final String[] encoded = { "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * The list is wrapped as an unmodifiable view, not copied, so later changes to the caller's
     * list still show through; a null list makes Collections.unmodifiableList throw.
     */
    ServiceSpec(final String key,
                final String value,
                final FilterSet filters,
                final RuleSet rules,
                final List<Item> list) {
        this.key = key;
        this.value = value;
        this.filters = filters;
        this.rules = rules;

        items = Collections.unmodifiableList(list);
    }

    public static ServiceSpec parse(final JSONObject object, final TaskRunner config) throws JSONException, ConfigException {
        // An absent or empty key or value falls back to a fixed default, so the built spec always
        // has both.
        String key = object.optString(strings[8]);
        if (key == null || "".equals(key)) key = strings[6];

        String value = object.optString(strings[5]);
        if (value == null || "".equals(value)) value = strings[4];

        // Filters and rules are read from this same top-level object.
        final FilterSet filters = FilterSet.fromJson(object, config);
        final RuleSet rules = RuleSet.fromJson(object, config);

        final JSONArray jsonItems = object.optJSONArray(strings[3]);
        // Unlike key and value, the items array has no default; if it is missing the whole parse
        // fails.
        if (jsonItems == null) throw new ConfigException(strings[7]);
        final List<Item> items = Item.fromJsonArray(jsonItems);

        return new ServiceSpec(key, value, filters, rules, items);
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        // Filters and rules add their own fields directly to the output object before key, value
        // and items are put.
        filters.toJson(json);
        rules.toJson(json);

        json.put(strings[2], key);
        json.put(strings[0], value);
        if (items != null) {
            json.put(strings[1], Item.toJsonArray(items));
        }

        return json;
    }

    public PathEntry toPayload() {
        final List<AttributeMap> headers = new ArrayList<AttributeMap>();
        // The header list holds exactly one map, containing the single key-value pair.
        headers.add(new AttributeMap(Collections.<String, Object>singletonMap(key, value)));
        return new PathEntry(headers, items);
    }

    @Override
    public List<Condition> getActivateConditions() {
        return this.rules.getAllRules();
    }

    @Override
    public List<Condition> getConditions() {
        return this.filters.getAllRules();
    }

    // The ConditionTrigger names (MetadataEvaluator's) of the activate conditions, conditions and payload
    @Override
    public List<Condition> getTriggers() {
        return getActivateConditions();
    }

    @Override
    public List<Condition> getPrerequisites() {
        return getConditions();
    }

    @Override
    public PathEntry getCondition() {
        return toPayload();
    }

    @Override
    public boolean accept(final NodeVisitor visitor) {
        // Double dispatch: the visitor's result is returned unchanged.
        return visitor.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // No children, so a tree walk stops at this node.
        return Collections.emptyList();
    }

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(final String encoded) {
        // Same per-index XOR scheme as the other decode helpers, with this class's own mask.
        final int[] mask = { 42, 11, 123, 92, 63 };
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask[i % 5]);
        }
        return new String(chars).intern();
    }
}
