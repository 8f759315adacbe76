/*
 * Parses and writes one variant record of the metadata tree. fromJson reads fields by position in
 * a key table, and toJson writes the same positions back. Optional fields that are null are left
 * out when writing. Its VariantItem entries are held in a read-only list rather than as child
 * nodes. Visitor walks reach the record through accept, but getChildren reports nothing beneath
 * it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant of a test in the metadata tree: who it is (test and variant ids and names, cycle, start time) and the
 * items it sets (dynamic variables, code blocks, paths).
 */
public class TestVariant implements Exportable, TreeNode {

    // hidden key strings
    private static final String[] strings = {"", "", "", "", "", "", "", "", "", "", "", ""};

    private final Long id;
    private final Long testId;
    private final String testName;
    private final String testType;
    private final Long variantId;
    private final String variantName;
    private final int cycle;
    private final Long startTime;
    private final String key;
    private final String groupKey;
    private final Long timestamp;
    /**
     * Read-only copy. It is empty when the JSON has no item array.
     */
    private final List<VariantItem> items;

    private TestVariant(Long id, Long testId, String testName, String testType, Long variantId, String variantName,
                        int cycle, Long startTime, String key, String groupKey, Long timestamp,
                        List<VariantItem> items) {
        this.id = id;
        this.testId = testId;
        this.testName = testName;
        this.testType = testType;
        this.variantId = variantId;
        this.variantName = variantName;
        this.cycle = cycle;
        this.startTime = startTime;
        this.key = key;
        this.groupKey = groupKey;
        this.timestamp = timestamp;
        // Copied, so changes to the caller's list after construction do not show here.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    public static TestVariant fromJson(JSONObject json, TaskRunner context) throws JSONException {
        List<VariantItem> items = new ArrayList<>();
        // The item array is optional, and a missing array gives an empty list. A bad element
        // throws and aborts the whole parse.
        JSONArray itemsJson = json.optJSONArray(strings[11]);
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); i++) {
                items.add(VariantItem.parse(itemsJson.getJSONObject(i), context));
            }
        }
        // Positions 0, 1, 2, 4 and 5 are required, and a missing one throws. Positions 3, 8 and 9
        // default to null, cycle defaults to -1, and positions 7 and 10 go through optLong.
        return new TestVariant(json.getLong(strings[0]), json.getLong(strings[1]), json.getString(strings[2]),
                json.optString(strings[3], null), json.getLong(strings[4]), json.getString(strings[5]),
                json.optInt(strings[6], -1), optLong(json, strings[7]), json.optString(strings[8], null),
                json.optString(strings[9], null), optLong(json, strings[10]), items);
    }

    private static Long optLong(JSONObject json, String name) throws JSONException {
        // Absent and JSON null both give null: {} and {"k":null} give null, while {"k":5} gives
        // 5L. A value that is not a number still throws from getLong.
        return json.has(name) && !json.isNull(name) ? json.getLong(name) : null;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(strings[0], id);
        json.put(strings[1], testId);
        json.put(strings[2], testName);
        // putOpt skips nulls, so a null optional field is left out and fromJson reads it back as
        // null.
        json.putOpt(strings[3], testType);
        json.put(strings[4], variantId);
        json.put(strings[5], variantName);
        // Always written, including the -1 default.
        json.put(strings[6], cycle);
        json.putOpt(strings[7], startTime);
        json.putOpt(strings[8], key);
        json.putOpt(strings[9], groupKey);
        json.putOpt(strings[10], timestamp);
        // Written only when non-empty. fromJson reads a missing array as empty, so both cases come
        // back the same.
        if (!items.isEmpty()) {
            JSONArray itemsJson = new JSONArray();
            for (VariantItem item : items) {
                itemsJson.put(item.toJson());
            }
            json.put(strings[11], itemsJson);
        }
        return json;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        // Double dispatch: the visitor picks its handling for this type, and its boolean is passed
        // straight back.
        return visitor.accept(this);
    }

    /**
     * The items are no tree nodes; the walks hand them to their visitor through {@link #getItems()}.
     */
    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }

    public List<VariantItem> getItems() {
        return items;
    }

    public Long getId() {
        return id;
    }

    public Long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestType() {
        return testType;
    }

    public Long getVariantId() {
        return variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    /** The name the variant is logged under. */
    public String getName() {
        return variantName;
    }

    public int getCycle() {
        return cycle;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getKey() {
        return key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    /**
     * What {@link VariantRecorder} records a value under: the engine reads that map (CachedState's timestamps) as the
     * id of the variant that set the value, so this is the variant id.
     */
}
