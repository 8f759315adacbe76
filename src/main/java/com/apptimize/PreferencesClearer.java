/*
 * Preference modifier that clears every entry through the supplied editor and ignores the current
 * preferences; it does not commit or apply the editor itself.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferenceModifier {
    final PreferenceStore outer;

    PreferencesClearer(PreferenceStore outer) {
        this.outer = outer;
    }

    @Override public void modify(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.clear();
    }

}
