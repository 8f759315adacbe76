package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item a variant sets (its subclass ExperimentValue: a dynamic variable or a code-block test),
 * and the helpers that build and show the keys those items are found under.
 */
public abstract class VariantItem implements TreeNode {
    // opaque flag read by callers' guards
    public static int loopFlag;

    static final String KIND = "kind";
    static final String NAME = "name";
    static final String TYPE = "type";
    static final String NESTED_TYPE = "nestedType";
    static final String VALUE = "value";
    static final String USES_DEFAULT = "usesDefault";
    static final String METHOD = "method";

    /** The key of an item: its type, the type of its elements (may be null) and its name. */
    public static String format(String type, String nestedType, String name) {
        return type + (nestedType == null ? "" : "<" + nestedType + ">") + ":" + name;
    }

    /** The name part of a key, for logs. */
    public static String format(String key) {
        if (key == null) {
            return null;
        }
        int separator = key.indexOf(':');
        return separator < 0 ? key : key.substring(separator + 1);
    }

    public abstract JSONObject toJson() throws JSONException;

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.accept(this);
    }

    /** An item is a leaf of the metadata tree. */
    @Override
    public java.util.List<TreeNode> getChildren() {
        return java.util.Collections.emptyList();
    }

    /** Reads back an item written by toJson. */
    public static VariantItem parse(JSONObject json, TaskRunner context) throws JSONException {
        String kind = json.getString(KIND);
        String name = json.getString(NAME);
        String type = json.isNull(TYPE) ? null : json.optString(TYPE, null);
        Object value = json.isNull(VALUE) ? null : json.opt(VALUE);
        boolean usesDefault = json.optBoolean(USES_DEFAULT);
        if (TestDefinition.class.getSimpleName().equals(kind)) {
            return new TestDefinition(name, json.getString(METHOD), usesDefault, type, value);
        }
        if (StringExperimentValue.class.getSimpleName().equals(kind)) {
            String nestedType = json.isNull(NESTED_TYPE) ? null : json.optString(NESTED_TYPE, null);
            return new StringExperimentValue(name, type, nestedType, value, usesDefault);
        }
        if (ExperimentValue.class.getSimpleName().equals(kind)) {
            return new ExperimentValue(name, type, value, usesDefault);
        }
        throw new JSONException(kind);
    }
}
