/*
 * Task that reads every stored property change from the view tracker's settings and adds them to
 * the tracker's change set as one batch, but only when the resource loader reports that all
 * resources they need are present. It can also queue an apply of the change set straight away.
 */
package com.apptimize;

import java.util.List;

class ApplyViewsTask extends SdkTask {
    static private final String logMessage = decode("");

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ApplyViewsTask(ViewTracker outer, boolean applyImmediately) {
        this.outer = outer;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run() {
        List properties = outer.settings.getAll();
        // If any needed resource is missing, nothing goes into the change set and only a message
        // is logged, so a partial batch is never queued.
        if(!outer.resourceLoader.hasAllResources(properties)) {
            ApptimizeLog.logForcedInfo(ViewTracker.TAG, logMessage);
        } else {
            outer.changeSet.addBatch(properties);
            // With applyImmediately false the batch just waits in the change set; with true an
            // apply task is queued, and only after addBatch, so that apply sees the new batch.
            if(applyImmediately) {
                outer.executor.scheduleNow(new ApplyChangeSetTask(this));
            }

        }
    }

    final boolean applyImmediately;
    final ViewTracker outer;
}
