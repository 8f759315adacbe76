package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

class PreferenceDateReader extends SdkTask {
    final PreferenceStore store;
    final Context appContext;
    final String key;
    final AtomicReference value;
    final Date defValue;

    PreferenceDateReader(PreferenceStore store, Context appContext, String key, AtomicReference value, Date defValue) {
        this.store = store;
        this.appContext = appContext;
        this.key = key;
        this.value = value;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            long result = this.store.getPreferences(this.appContext).getLong(this.key, 0);
            if (result != 0) {
                this.value.set(new Date(result));
                if (Apptimize.flowSwitch == 0) {
                    return;
                }
            }
            this.value.set(this.defValue);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
