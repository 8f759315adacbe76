/*
 * A task that writes a trace message and then tells the app's enrollment listener that it was
 * unenrolled from a test, passing the test info and reason given at construction.
 */
package com.apptimize;

class UnenrollmentNotifier extends SdkTask {
    private static final String unenrollTag = decode("");
    final ExperimentEngine manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    // XOR-obfuscated string, decoded at class load
    private static String decode(String encoded) {
        // The key depends on position: index i takes the key for i mod 5, so index 7 takes 53 and
        // index 10 takes 65 again.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 90;
                    break;
            }
            // XOR with the same key restores the input, so running a result through decode again
            // gives back the text it started from.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }

    UnenrollmentNotifier(ExperimentEngine manager,
                         Apptimize.OnTestEnrollmentChangedListener listener,
                         ApptimizeTestInfo testInfo,
                         Apptimize.UnenrollmentReason reason) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        // The message is written before the listener runs, so it is logged even if the listener
        // throws.
        TraceLogger.logMessage(unenrollTag);
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
