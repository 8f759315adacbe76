package com.apptimize;

import android.content.Context;

/**
 * The identifiers a device can be named by.
 */
class DeviceIds {
    /**
     * @return the device's advertising id, or null when there is none.
     */
    static String getPreferredId(Context context) {
        return AppEnvironment.getSafeDeviceId(context);
    }

    /**
     * @return the id that the library generated and stored for this install.
     */
    static String getDefaultId(Context context) {
        return AppUtils.readPersistedValue(context, null);
    }
}
