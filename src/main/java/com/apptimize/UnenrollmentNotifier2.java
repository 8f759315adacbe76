/*
 * Does the same two steps as UnenrollmentNotifier: a trace message, then onUnenrolledInTest on the
 * listener with the stored test info and reason. Its message comes from a decode with its own five
 * keys.
 */
package com.apptimize;

class UnenrollmentNotifier2 extends SdkTask {
    static private final String unenrollLogMessage = decode("");
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;
    final ExperimentEngine outer;

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Position picks the key by i mod 5: index 8 takes 14, index 9 takes 44, index 10 takes
        // 92.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 44;
                    break;
            }
            // The same key XORed twice cancels out, so decode undoes its own output.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Equal results share one String instance through intern.
        return new String(chars).intern();
    }

    UnenrollmentNotifier2(ExperimentEngine outer, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.outer = outer;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        // The message is logged first, so it appears even when the listener throws.
        TraceLogger.logMessage(unenrollLogMessage);
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
