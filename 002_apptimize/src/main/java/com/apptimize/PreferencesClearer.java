package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferenceModifier {
    final PreferencesStore outer;

    PreferencesClearer(PreferencesStore outer) {
        this.outer = outer;
    }

    @Override public void clearPreferences(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.clear();
    }

}
