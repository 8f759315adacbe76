package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device, as the dashboard link's hello message tells it.
 */
class DeviceInfo extends JSONObject {
    DeviceInfo(LinkSessionCallback owner) throws JSONException {
        put("manufacturer", Build.MANUFACTURER);
        put("model", Build.MODEL);
        put("osVersion", Build.VERSION.RELEASE);
        put("sdkInt", Build.VERSION.SDK_INT);
    }

    /** The time from {@code start} to {@code end}, in the unit they are given in. */
    static long timeDifference(long start, long end) {
        return end - start;
    }

    static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The first (trimmed) token of a file on the device, or null if it is missing or unreadable. */
    static String readFile(java.io.File file) {
        return GeneralUtils.readFirstToken(file);
    }

    /** The id (package name) of the app the SDK runs in, once setup has run; else null. */
    static String currentAppId() {
        ApptimizeSession session = Apptimize.session;
        return session == null || session.getContext() == null ? null : session.getContext().getPackageName();
    }
}
