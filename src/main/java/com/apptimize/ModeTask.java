/*
 * Switches forced-variable mode on or off from the launcher's mode value, unless the state cache's
 * verbose log call returns true, in which case nothing changes. Turning the mode off replaces both
 * override maps with fresh empty ones before the flag is cleared.
 */
package com.apptimize;

import java.util.HashMap;

class ModeTask extends SdkTask {

    final ModeLauncher owner;
    private static final String logTag = decode("");

    ModeTask(ModeLauncher owner) {
        this.owner = owner;
    }

    // Strings are kept XOR-masked and unmasked once when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The return value of logMessage decides the early exit; with no state cache the change
        // always goes ahead.
        if (Apptimize.stateCache != null && Apptimize.stateCache.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logTag)) {
            return;
        }
        if (!owner.mode) {
            // New maps are assigned rather than clearing the old ones, so code still holding the
            // old maps keeps their contents.
            Apptimize.overrides = new HashMap<>();
            Apptimize.overrideValues = new HashMap<>();
        }
        // Set after the maps are replaced, so the mode goes off only once the overrides are empty.
        Apptimize.forcedVariableMode = owner.mode;
    }

}
