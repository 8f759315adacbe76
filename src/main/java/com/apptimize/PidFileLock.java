/*
 * Serializes a process name across processes by holding an exclusive FileChannel lock on a file of
 * that name in the app's files directory, with the locking pid written into it. The lock is
 * reentrant within one object: after the first acquire, further lock calls only raise lockCount,
 * and unlock lowers it until a final call closes the stream, which releases the file lock. Every
 * disk step runs under relaxed StrictMode and restores the previous policy in a finally block. Any
 * failure leaves as an unchecked throw through rethrow.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Locks the application pid to a file
 */
public class PidFileLock extends ProcessLock {

    /**
     * Used as the message of the error logged for an unlock without a lock.
     */
    private static final String TAG;
    private final File lockFile;
    private FileOutputStream lockStream;
    /**
     * Counts acquires beyond the first: three lock calls give 2, and the third unlock is the one
     * that closes the stream.
     */
    private int lockCount = 0;

    public PidFileLock(Context context, String processName) {
        // allowThreadDiskWrites returns the old policy, which finally restores even if the
        // constructor throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            lockFile = new File(context.getFilesDir(), processName);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Try to acquire a file lock while writing the application pid to lock file
     */
    @Override
    public void lock() {
        try {
            if (lockStream != null) {
                lockCount++;
                return;
            }
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                // Opening truncates the file, so only the current pid remains after the write.
                lockStream = new FileOutputStream(lockFile);
                // Blocks until no other process holds the lock on this file.
                lockStream.getChannel().lock();
                OutputStreamWriter writer = new OutputStreamWriter(lockStream);
                writer.write(String.valueOf(android.os.Process.myPid()));
                // The writer is flushed but never closed, because closing it would close
                // lockStream and release the lock.
                writer.flush();
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Throwable thrown) {
            // Written as throw rethrow so the compiler sees the method exits here.
            throw rethrow(thrown);
        }
    }

    /**
     * Releases the lock once every nested acquire has been released
     */
    @Override
    public void unlock() {
        try {
            // An unlock with nothing held only logs an error.
            if (lockStream == null) {
                ApptimizeLog.logError(ProcessLock.LOG_TAG, TAG);
                return;
            }
            if (lockCount > 0) {
                lockCount--;
                return;
            }
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                lockStream.close();
                // Clearing the field lets the next lock call acquire the file again.
                lockStream = null;
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked exceptions pass without a
        // throws clause.
        throw (T) thrown;
    }

    static {
        char[] chars = "".toCharArray();
        int position = 0;
        // XOR every character with a repeating five-value key
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        TAG = new String(chars).intern();
    }

}
