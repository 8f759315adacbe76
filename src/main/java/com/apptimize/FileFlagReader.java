/*
 * Consumes a one-shot flag file in the app's private storage. If the file exists, its first token
 * and last-modified time are stored in the shared AtomicReference as a FlagFileInfo, the file is
 * deleted and a debug line is logged. If reset is set, an empty file is then created in its place.
 * StrictMode disk access is allowed for the whole run, and the caller's thread policy is restored
 * afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagReader extends SdkTask {
    /**
     * Debug message prefixes: index 0 is logged after the file is recreated, and index 1 after it
     * is read and deleted.
     */
    private static final String[] fileMessages = {
            decode(""),
            decode("")
    };
    final Context context;
    final String filename;
    final AtomicReference fileFlagInfo;
    final boolean reset;

    // XOR-obfuscated string, decoded at class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5; for example, index 2 uses 37 and index 6 uses 59.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    FileFlagReader(Context context,
                   String filename,
                   AtomicReference fileFlagInfo,
                   boolean reset) {
        this.context = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        // allowThreadDiskWrites permits both disk reads and writes on this thread and returns the
        // old policy, which the finally block restores.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File file = FileStore.getPrivateFile(this.context, this.filename);
            if (file.exists()) {
                String valueFromFile = GeneralUtils.readFirstToken(file);
                // The timestamp must be read before the delete, because File.lastModified returns
                // 0 for a file that no longer exists.
                Date configTimestamp = new Date(file.lastModified());
                fileFlagInfo.set(new FlagFileInfo(configTimestamp, valueFromFile, null));
                file.delete();
                ApptimizeLog.logDebug(FileStore.TAG, fileMessages[1] + file.getAbsolutePath());
            }

            // This runs whether or not a file was found, so a reset still leaves an empty file.
            // createNewFile does nothing if a file is still present at that path.
            if (reset) {
                try {
                    // Recreate the flag file as an empty file
                    file.createNewFile();
                    ApptimizeLog.logDebug(FileStore.TAG, fileMessages[0] + file.getAbsolutePath());
                }
                catch (Exception e) {
                    // ignored
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
