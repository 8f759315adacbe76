package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceModifierTask extends SdkTask {
    final Context appContext;
    final PreferenceStore store;
    final PreferenceModifier modifier;

    PreferenceModifierTask(PreferenceStore store, Context appContext, PreferenceModifier modifier) {
        this.store = store;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences settings = this.store.getPreferences(this.appContext);
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = settings.edit();
            this.modifier.modify(settings, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
