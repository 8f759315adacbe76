package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trigger of the metadata tree (an experiment's condition or a targeted experiment's event): the name of the
 * event it fires on.
 */
public class Trigger implements Exportable, TreeNode {
    private static final String KEY_NAME = "name";

    private final String name;

    private Trigger(String name) {
        this.name = name;
    }

    public static Trigger fromJson(JSONObject json, TaskRunner context) throws JSONException {
        return new Trigger(json.getString(KEY_NAME));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_NAME, name);
        return json;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
