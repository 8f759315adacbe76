/*
 * Task that writes a trace message and then calls onExperimentsProcessed on listeners taken from a
 * raw List, in list order. The listener list is held by reference, so it is read at run time and
 * not when the task is built.
 */
package com.apptimize;

import java.util.List;

class ExperimentsProcessedNotifier extends SdkTask {
    private static final String notifyTag = decode("");
    final ExperimentEngine manager;
    final List listeners;

    // XOR-obfuscated string, decoded at class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5; for example, index 3 uses 52 and index 9 uses 122.
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ExperimentsProcessedNotifier(ExperimentEngine manager,
                                 List listeners) {
        this.manager = manager;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        // The mode is read once, before logging, so a change during the loop does not affect it.
        int mode = ControlFlags.mode;
        TraceLogger.logMessage(notifyTag);

        // The raw list is cast to the listener type only here, so a non-listener element throws
        // ClassCastException when its turn comes.
        for (Apptimize.OnExperimentsProcessedListener listener : (List<Apptimize.OnExperimentsProcessedListener>) listeners) {
            listener.onExperimentsProcessed();

            if (mode != 0) {
                break;
            }
        }
    }
}
