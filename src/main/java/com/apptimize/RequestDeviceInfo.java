package com.apptimize;

/**
 * The device name and OS version that every request names.
 */
class RequestDeviceInfo {
    final String deviceName;
    final String osVersion;
    final String identifier;

    RequestDeviceInfo(String deviceName, String osVersion) {
        this.deviceName = deviceName;
        this.osVersion = osVersion;
        this.identifier = deviceName + "/" + osVersion;
    }
}
