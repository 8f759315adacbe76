/*
 * Starts an experiments refresh through the current session's store. It stops first when the state
 * cache's logging call returns true, and when no session exists, in which case it logs a warning.
 */
package com.apptimize;

class RefreshTask extends SdkTask {

    final RefreshLauncher owner;
    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    RefreshTask(RefreshLauncher owner) {
        this.owner = owner;
    }

    // Strings are kept XOR-masked and unmasked once when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // The mask repeats every five characters, so position 5 takes the same mask as
            // position 0.
            switch (index % 5) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 77;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // Interned so each text is held once in the string pool.
        return new String(chars).intern();
    }

    @Override
    public void run() {

        // A true result from logMessage ends the task before any refresh.
        if (Apptimize.stateCache != null && Apptimize.stateCache.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, STRINGS[1])) {
            return;
        }
        if (Apptimize.session == null) {
            ApptimizeLog.logWarning(Apptimize.TAG, STRINGS[0]);
            return;
        }
        Apptimize.session.getStore().refresh();
    }

}
