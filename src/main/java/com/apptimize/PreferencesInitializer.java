/*
 * A callback that receives SharedPreferences and an editor so it can set up stored values.
 */
package com.apptimize;

import android.content.SharedPreferences;

public interface PreferencesInitializer {
    void initPreferences(SharedPreferences sharedPreferences, SharedPreferences.Editor editor);
}
