/*
 * Sets the stored clip as the system clipboard's primary clip when run, finding the clipboard
 * service through the stored context.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a clip on the system clipboard.
 */
class CopyToClipboardTask implements Runnable {
    final Context context;
    final ClipData clip;
    final String label;

    CopyToClipboardTask(Context context, ClipData clip, String label) {
        this.context = context;
        this.clip = clip;
        this.label = label;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null; the task then does nothing.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }
}
