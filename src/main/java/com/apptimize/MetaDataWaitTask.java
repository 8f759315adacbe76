/*
 * Optionally blocks the calling thread until the shared init latch opens, bounded by the metadata
 * timeout from the launcher's options. The wait happens only when startup is blocking and a
 * timeout is set, and the timeout is clamped to 5000 ms when outside 1..5000. A latch still closed
 * afterwards is reported with the launcher's reason. The final info message is reached only when
 * startup isn't blocking or the flag is set.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class MetaDataWaitTask extends SdkTask {

    final MetaDataWaitLauncher owner;
    /**
     * Indices are used out of order in run, so each position is tied to one specific log call.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    MetaDataWaitTask(MetaDataWaitLauncher owner) { this.owner = owner; }

    // Strings are kept XOR-masked and unmasked once when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // Same cycling scheme with its own masks: index 6 gives 6 % 5 = 1, mask 38, and index
            // 4 takes the default, 115.
            switch (index % 5) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        boolean flag = Apptimize.flowFlag;
        // A non-blocking startup skips the wait and goes straight to the trailing check.
        if (Apptimize.sdkContext.getStartup().isBlocking()) {
            try {
                Long updateMetaDataTimeout = owner.options.getUpdateMetaDataTimeout();
                if (updateMetaDataTimeout != null) {
                    // Clamps only the local copy: 0 or -3 becomes 5000, 8000 becomes 5000, and
                    // 3000 stays; the options object is not changed.
                    if (updateMetaDataTimeout <= 0 || updateMetaDataTimeout > 5000) {
                        ApptimizeLog.logInfo(Apptimize.TAG, STRINGS[0] + updateMetaDataTimeout + STRINGS[3] + 5000L + "");
                        updateMetaDataTimeout = 5000L;
                    }
                    ApptimizeLog.logDebug(Apptimize.TAG, STRINGS[2] + updateMetaDataTimeout + STRINGS[6] + System.currentTimeMillis());
                    // The boolean from await is ignored; the latch count is checked again below
                    // instead.
                    Apptimize.initLatch.await(updateMetaDataTimeout, TimeUnit.MILLISECONDS);
                    ApptimizeLog.logDebug(Apptimize.TAG, STRINGS[7] + System.currentTimeMillis());
                }
                // The flag forces this debug message even when a timeout was set.
                if (updateMetaDataTimeout == null || flag) {
                    ApptimizeLog.logDebug(Apptimize.TAG, STRINGS[1]);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status that await cleared, so code higher up the stack
                // can still see it.
                Thread.currentThread().interrupt();
                ApptimizeLog.logError(Apptimize.TAG, STRINGS[4], e);
            }
            // A zero count means init finished within the wait, so nothing more is reported.
            if (Apptimize.initLatch.getCount() <= 0) {
                return;
            }
            ApptimizeLog.logWarning(Apptimize.TAG, owner.reason.getMessage());
            if (!flag) {
                return;
            }
        }
        // The option is read again here; a null timeout means there is nothing left to report.
        if (owner.options.getUpdateMetaDataTimeout() == null) {
            return;
        }
        if (Apptimize.initLatch.getCount() > 0) {
            ApptimizeLog.logInfo(Apptimize.TAG, STRINGS[5]);
        }
    }

}
