package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's own SharedPreferences: reads and writes run as tasks under a relaxed disk policy. */
public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    private SharedPreferences preferences;

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Told of the SDK context when it is made (CoreComponentsFactory). The preferences need an Android context, so
     * they open on first use or in {@link #init(Context)}.
     */
    public static void init(TaskRunner sdkContext) {
    }

    /** Opens the preferences ahead of their first use. */
    public void init(Context context) {
        getPreferences(context);
    }

    synchronized SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public String getString(Context context, String key, String defValue) {
        AtomicReference<String> value = new AtomicReference<String>();
        new PreferenceStringReader(this, value, context.getApplicationContext(), key, defValue).run();
        return value.get();
    }

    public void putString(Context context, final String key, final String value) {
        edit(context, new PreferenceModifier() {
            @Override
            public void modify(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    public void edit(Context context, PreferenceModifier modifier) {
        new PreferenceModifierTask(this, context.getApplicationContext(), modifier).run();
    }
}
