/*
 * Puts one string under the key AppUtils.strings[42] on the editor it is given. It does not apply
 * or commit the editor itself.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores the value that {@link AppUtils#getStoredValue} reads back. */
class WriteValueAction implements PreferenceModifier {
    final String value;

    WriteValueAction(String value) {
        this.value = value;
    }

    @Override
    public void modify(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putString(AppUtils.strings[42], value);
    }
}
