package com.apptimize;

import android.content.Context;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;

class ReinitTask extends Task2 {

    final ReinitLauncher owner;

    ReinitTask(ReinitLauncher o) {
        owner = o;
    }

    @Override
    public void run() {
        Apptimize.cache = new HashMap<>();
        Apptimize.lastResult = null;
        if (Apptimize.session == null) {
            return;
        }
        Context c = Apptimize.session.getContext();
        String as = Apptimize.session.getApiKey();
        Apptimize.session.reset();
        if (owner.setupAgain) {
            Properties properties = Apptimize.session.getProperties();
            String storeName = ClipboardHelper.readPersistedValue(c, Apptimize.state);
            AppInfo appInfo = new AppInfo(Apptimize.session.isEnabled());
            Apptimize.prepareStore(c, storeName, appInfo.getValue());
            ApptimizeProfile ap = Apptimize.createProfile(properties);
            DeviceInfo2 deviceInfo = new DeviceInfo2(ClipboardHelper.getDeviceManufacturerModel(), ClipboardHelper.getSdkVersion());
            ApiClient apiClient = new ApiClient(ap, new SecureRandom(), deviceInfo, as, Apptimize.state, Apptimize.clientConfig);
            Apptimize.setup(c, as, storeName, apiClient, appInfo, Apptimize.session.getOptions(), properties);
        }
    }

}
