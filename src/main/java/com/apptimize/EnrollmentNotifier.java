/*
 * Task that writes one fixed trace message and then reports a single test's info to a single
 * enrollment listener. The message text is produced once, when the class loads, by the local
 * decode helper.
 */
package com.apptimize;

class EnrollmentNotifier extends SdkTask {
    private static final String enrollTag = decode("");
    final ExperimentEngine manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    // XOR-obfuscated string, decoded at class load
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by its index mod 5, so the keys repeat every five
        // chars; for example, indexes 0 and 5 use 44 and index 7 uses 76.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    EnrollmentNotifier(ExperimentEngine manager,
                       Apptimize.OnTestEnrollmentChangedListener listener,
                       ApptimizeTestInfo testInfo) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        TraceLogger.logMessage(enrollTag);
        // The listener is called on whatever thread runs this task; a null listener makes run
        // throw NullPointerException after the trace line is written.
        listener.onEnrolledInTest(testInfo);
    }
}
