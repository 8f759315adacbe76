package com.apptimize;

import org.json.JSONException;

/** One variant result as xz sends it (SessionParams). */
class j3 extends SessionParams {
    j3(xz owner, Long id, hm variant, bh context) throws JSONException {
        super(null, id, (TestVariant) variant, context);
    }
}
