/*
 * Tears down the owner's worker on whatever thread runs it. It records two entries, closes the
 * worker, clears the owner's reference to it and logs a debug line. The owner's worker must be
 * non-null when this runs, and it is null afterwards.
 */
package com.apptimize;

class ShutdownRunnable implements Runnable {
    private static final String[] MESSAGES;

    static {
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            // Uses the same per-position XOR scheme as the other message tables, but with its own
            // five masks.
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }

    final ServiceController owner;

    ShutdownRunnable(ServiceController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Both records are written before close, while the worker is still open.
        this.owner.worker.record(MESSAGES[0]);
        this.owner.worker.record(MESSAGES[1]);
        this.owner.worker.close();
        // Nulling the field after close means later readers of owner.worker find no worker rather
        // than a closed one.
        this.owner.worker = null;
        ApptimizeLog.logLocalDebug(ServiceController.TAG, MESSAGES[2]);
    }
}
