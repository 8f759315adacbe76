package com.apptimize;

import android.content.Context;

/**
 * Stand-in for the advertising-id service (a device ad service that is not part of this project):
 * no advertising id is available, so callers fall back to their other device ids.
 */
class AdIdProvider {
    static String getAdvertisingId(Context context) {
        return null;
    }
}
