/*
 * Records timestamps delivered through a listener and, once the recent ones fall within twenty
 * seconds, copies a device identifier to the clipboard and logs a message. start registers the
 * listener, addTimestamp fills a four-slot ring and tests the window, and copyToClipboard resets
 * that state and opens a twenty-second cooldown.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.Context;

import java.util.Calendar;

public class ClipboardTrigger {

    private static final String TAG;
    private static final String[] strings;

    // XOR-decodes the message strings used below
    static {
        String[] encoded = {"", "", "", ""};
        int[] key = {77, 120, 9, 66, 58};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        TAG = ClipboardTrigger.class.getSimpleName();
    }

    private int count;
    private long[] timestamps = new long[4];
    private long cooldownUntil = 0;
    private final Context context;

    public ClipboardTrigger(Context context) {
        this.context = context;
    }

    public void start(Listenable dataSource) {
        dataSource.addListener(new ClipboardTriggerListener(this, null));
    }

    synchronized void addTimestamp(long timestamp) {
        // Timestamps that arrive during the cooldown set by copyToClipboard are dropped, not
        // stored.
        if (Calendar.getInstance().getTimeInMillis() < cooldownUntil) {
            return;
        }
        // Four-slot ring: the fifth stamp overwrites slot 0, so the array keeps the latest four.
        if (count >= 4) {
            count = 0;
        }
        timestamps[count] = timestamp;
        count++;
        if (isWindowFull()) {
            copyToClipboard();
        }
    }

    // true when every recorded timestamp lies within the last 20 seconds
    private boolean isWindowFull() {
        // With mode 0 every slot must lie within 20000 ms of now; any other mode checks only slot
        // 0 and then breaks. Unfilled slots hold 0 and so fail the test.
        int mode = BuildFlags.mode;
        long now = Calendar.getInstance().getTimeInMillis();
        for (long stamp : timestamps) {
            if (stamp + 20000L < now) {
                return false;
            }
            if (mode != 0) {
                break;
            }
        }
        return true;
    }

    private void copyToClipboard() {
        cooldownUntil = Calendar.getInstance().getTimeInMillis() + 20000L;
        // Zeroing the slots means another trigger needs fresh stamps to refill the window.
        timestamps = new long[4];
        count = 0;

        String deviceString = DeviceIds.getPreferredId(context);
        if (deviceString == null) {
            deviceString = DeviceIds.getDefaultId(context);
        }

        ClipData clip = ClipData.newPlainText(strings[1], strings[2] + deviceString);

        AppUtils.copyToClipboard(context, clip, strings[3]);

        ApptimizeLog.logForcedDebug(TAG, strings[0]);
    }
}
