package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceStringReader extends SdkTask {
    final PreferenceStore store;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;

    PreferenceStringReader(PreferenceStore store, AtomicReference value, Context appContext, String key, String defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            this.value.set(this.store.getPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
