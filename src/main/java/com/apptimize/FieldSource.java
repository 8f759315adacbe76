package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A Condition's value source: the set of strings fetched from the field's URL
// (its template filled in by Condition.buildUrl), as kept in the context's groups.
class FieldSource extends DataProperty {
    private static final String KEY = "";
    final String id;

    FieldSource(String id) {
        super(null);
        this.id = id;
    }

    @Override
    public Object getValue(EvalContext context) {
        if (context.getUser() == null) {
            return null;
        }
        Object template = context.getUser().getUrlTemplates().get(id);
        if (template == null) {
            return null;
        }
        String url = Condition.buildUrl((String) template, context.getAllAttributes(), context.getVersion());
        return url == null ? null : context.getGroups().get(url);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(KEY, id);
    }

    @Override
    public void clear() {
    }
}
