package com.apptimize;

/**
 * The server settings read from the app's properties: base URL, app name and region.
 */
class ApptimizeProfile {
    final String baseUrl;
    final String appName;
    final String region;

    ApptimizeProfile(String baseUrl, String appName, String region) {
        this.baseUrl = baseUrl;
        this.appName = appName;
        this.region = region;
    }
}
