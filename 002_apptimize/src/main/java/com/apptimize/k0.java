package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** xz's name for parsed metadata (ExperimentConfig): b() parses it, k() lists its variant results. */
interface k0 {
    List<TestVariant> getVariants();

    default List<hm> k() {
        return Collections.unmodifiableList(getVariants());
    }

    static k0 b(JSONObject json, ni config) throws JSONException, kq {
        return ExperimentConfig.fromJson(json, config);
    }
}
