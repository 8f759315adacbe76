/*
 * Parses an optional "variants" array of a JSON object into an immutable list of test variants,
 * writes the list back in that shape, and exposes the variants as tree children so that
 * NodeVisitor walks can descend into them. Instances come only from fromJson, because the
 * constructor is private.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant spec of the metadata tree (an experiment's or a targeted experiment's action): the test variants it
 * may hand out.
 */
public class VariantSpec implements Exportable, TreeNode {
    private static final String KEY_VARIANTS = "variants";

    private final List<TestVariant> variants;

    private VariantSpec(List<TestVariant> variants) {
        // The list is copied before it is wrapped, so later changes to the list passed in never
        // reach this spec.
        this.variants = Collections.unmodifiableList(new ArrayList<>(variants));
    }

    public static VariantSpec fromJson(JSONObject json, TaskRunner context) throws JSONException {
        List<TestVariant> variants = new ArrayList<>();
        // optJSONArray gives null when the key is absent or is not an array, which leaves an empty
        // spec. An element that is not an object makes getJSONObject throw.
        JSONArray variantsJson = json.optJSONArray(KEY_VARIANTS);
        if (variantsJson != null) {
            for (int i = 0; i < variantsJson.length(); i++) {
                variants.add(TestVariant.fromJson(variantsJson.getJSONObject(i), context));
            }
        }
        return new VariantSpec(variants);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray variantsJson = new JSONArray();
        for (TestVariant variant : variants) {
            variantsJson.put(variant.toJson());
        }
        // The key is written even when there are no variants, so an empty spec exports as an empty
        // array.
        json.put(KEY_VARIANTS, variantsJson);
        return json;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Each call returns a fresh copy, so callers may change the returned list without touching
        // the variants.
        return new ArrayList<TreeNode>(variants);
    }
}
