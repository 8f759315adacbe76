/*
 * Gives access to the app's private files directory and runs a FileFlagReader on the task runner's
 * pool, returning what the reader stored. Methods that touch disk relax the thread's StrictMode
 * policy only for that call and restore it in a finally block.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class FileStore {
    public static final String TAG = FileStore.class.getSimpleName();

    public static File getPrivateDir(Context context) {
        // getFilesDir may touch disk, so reads are allowed only around it, and the earlier policy
        // comes back even if the call throws.
        final StrictMode.ThreadPolicy originalThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        }
        finally {
            StrictMode.setThreadPolicy(originalThreadPolicy);
        }
    }

    public static File getPrivateFile(Context context, String fileName) {
        return new File(getPrivateDir(context), fileName);
    }

    public static FlagFileInfo readAndDeleteFile(Context context, TaskRunner taskRunner, String fileName) {
        return openStoreInternal(context, taskRunner, fileName, false);
    }

    /**
     * Differs from readAndDeleteFile only in passing true as the create flag.
     */
    public static FlagFileInfo readAndResetFile(Context context, TaskRunner taskRunner, String fileName) {
        return openStoreInternal(context, taskRunner, fileName, true);
    }

    // Hands the reader to the task runner and returns whatever it stored in the reference.
    private static FlagFileInfo openStoreInternal(Context context, TaskRunner taskRunner, String fileName, boolean create) {
        // The reference starts as null, so null is returned if the reader has stored nothing by
        // the time get runs.
        final AtomicReference<FlagFileInfo> configResponseRef = new AtomicReference<>(null);

        final StrictMode.ThreadPolicy originalThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            taskRunner.getPool().execute(new FileFlagReader(context, fileName, configResponseRef, create));
        }
        finally {
            StrictMode.setThreadPolicy(originalThreadPolicy);
        }

        return configResponseRef.get();
    }
}
