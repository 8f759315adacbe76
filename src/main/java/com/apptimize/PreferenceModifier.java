package com.apptimize;

import android.content.SharedPreferences;

/** A change to the SDK's preferences, applied by {@link PreferenceStore#edit} and committed after. */
public interface PreferenceModifier {
    void modify(SharedPreferences sharedPreferences, SharedPreferences.Editor editor);
}
