/*
 * Drops the cached results and resets the session; when the launcher asks to set up again, it
 * rebuilds the store, profile and API client from the old session's context, key, properties and
 * options, then calls Apptimize.setup. Without a session only the cache and the last result are
 * cleared.
 */
package com.apptimize;

import android.content.Context;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;

class ReinitTask extends SdkTask {

    final ReinitLauncher owner;

    ReinitTask(ReinitLauncher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Apptimize.cache = new HashMap<>();
        Apptimize.lastResult = null;
        if (Apptimize.session == null) {
            return;
        }
        // Context and API key are read before reset, so the same values feed the rebuild after it.
        Context context = Apptimize.session.getContext();
        String apiKey = Apptimize.session.getApiKey();
        Apptimize.session.reset();
        if (owner.setupAgain) {
            Properties properties = Apptimize.session.getProperties();
            String storeName = AppUtils.readPersistedValue(context, Apptimize.sdkContext);
            // The enabled state is read from the session after reset and drives both AppInfo and
            // store preparation.
            AppInfo appInfo = new AppInfo(Apptimize.session.isEnabled());
            Apptimize.prepareStore(context, storeName, appInfo.isEnabled());
            ApptimizeProfile profile = Apptimize.createProfile(properties);
            RequestDeviceInfo deviceInfo = new RequestDeviceInfo(AppUtils.getDeviceManufacturerModel(), AppUtils.getSdkVersion());
            // Each rebuild gets a new client with its own SecureRandom and freshly read device
            // model and SDK version.
            ApiClient apiClient = new ApiClient(profile, new SecureRandom(), deviceInfo, apiKey, Apptimize.sdkContext, Apptimize.networkMonitor);
            Apptimize.setup(context, apiKey, storeName, apiClient, appInfo, Apptimize.session.getOptions(), properties);
        }
    }

}
