package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceBooleanReader extends SdkTask {
    final PreferenceStore store;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;

    PreferenceBooleanReader(PreferenceStore store, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(Boolean.valueOf(this.store.getPreferences(this.appContext).getBoolean(this.key, this.defValue)));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
