/*
 * Writes JSON log records to a file that is appended to, behind two gates: a build-time logging
 * flag and a runtime enabled switch. init stores the task runner and context, enable turns writing
 * on, and each log method builds a JSONObject and passes it to write. The first write opens the
 * file in the app's files directory, reads the session id from the task runner's manager and logs
 * a session record. It then pretty-prints each object and writes every resulting line with a
 * prefix. close logs one last record, turns writing off and closes the writer. write does nothing
 * until init has supplied a context.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends JSON log entries to a file in the app's files directory.
 */
public class FileLogger
{
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    private static final String TAG = FileLogger.class.getSimpleName();

    private static TaskRunner taskRunner = null;
    private static Context context = null;

    private static boolean enabled = false;
    private static OutputStreamWriter writer = null;
    private static int lineCount = 0;
    private static int sessionId = 0;

    public static void init(TaskRunner taskRunner, Context context){

        if (!BuildFlags.loggingEnabled) {
            return;
        }

        FileLogger.taskRunner = taskRunner;
        FileLogger.context = context;
    }

    public static void enable(){
        FileLogger.enabled = true;
    }

    synchronized public static void close(){
        logWithStack(STRINGS[22]);

        FileLogger.enabled = false;
        if(writer != null){
            try{
                writer.close();
            }
            catch(IOException ie) {

            }
            finally{
                writer = null;
            }
        }
    }

    public static void logValue(String note, Object obj){

        if (!BuildFlags.loggingEnabled) {
            return;
        }

        if(!enabled)
            return;

        try {
            // A null value is replaced by a fixed placeholder so the contains checks below cannot
            // throw.
            String val = obj == null ? STRINGS[8] : obj.toString();

            // Values that contain either marker string are dropped without a record.
            if(val.contains(STRINGS[10]) || val.contains(STRINGS[9])) {
                return;
            }

            write("", new JSONObject().put(note, val));
        } catch(JSONException e) {
            // A put failure still leaves a trace in the file, as an empty object.
            write("", new JSONObject());
        }
    }

    public static void logValueWithStack(String note, Object obj){
        if (!BuildFlags.loggingEnabled) {
            return;
        }

        if(!enabled)
            return;

        try {
            String val = obj == null ? STRINGS[1] : obj.toString();

            if(val.contains(STRINGS[2])) {
                return;
            }

            // Arrays.toString joins the frames with commas, and the frames include getStackTrace
            // and this method.
            write("", new JSONObject().put(note, val).put(STRINGS[0], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch(JSONException e) {
            write("", new JSONObject());
        }


    }

    public static void logWithStack(String message){

        if (!BuildFlags.loggingEnabled) {
            return;
        }

        if(!enabled)
            return;

        try {
            write("", new JSONObject().put(STRINGS[6], message).put(STRINGS[7], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch(JSONException e){
            write("", new JSONObject());
        }
    }

    public static void logList(String note, List<PathEntry> list){
        // The flag is read before the gates; when it is nonzero the loop stops after adding one
        // entry, so the array holds at most one.
        int flag = ApptimizeLog.flag;
        if (!BuildFlags.loggingEnabled) {
            return;
        }
        if(!enabled)
            return;
        try {
            JSONArray entries = new JSONArray();
            for(PathEntry entry : list){
                entries.put(entry.toJson());
                if (flag != 0) {
                    break;
                }
            }

            write("", new JSONObject().put(STRINGS[4], note).put(STRINGS[5], Arrays.toString(Thread.currentThread().getStackTrace())).put(STRINGS[3], entries));
        } catch(JSONException e){
            write("", new JSONObject());
        }

    }

    /**
     * Synchronized so the writer, the line counter and the session id change under one lock. The
     * nested logWithStack call during opening re-enters on the same thread.
     */
    synchronized public static void write(String note, JSONObject obj){

        if (!BuildFlags.loggingEnabled)
            return;

        if(!enabled)
            return;

        // Without a context from init the file cannot be located, so the record is dropped
        // silently.
        if(context==null)
            return;

        if(writer == null){
            try {
                ApptimizeLog.logError(TAG, STRINGS[13] + context.getFilesDir().getAbsolutePath());
                File file = new File(context.getFilesDir().getAbsolutePath(), STRINGS[16]);
                // The stream is opened in append mode, so earlier sessions' lines are kept.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), STRINGS[15]);
                System.out.println(STRINGS[14] + writer + STRINGS[18] + file);
                // If this throws, the catch logs it but the writer is already open. The record is
                // then written with the previous session id.
                sessionId = taskRunner.getManager().getSessionId();

                // writer and sessionId are set before this nested call, so it skips the opening
                // branch and the session record carries the new id.
                logWithStack(STRINGS[12] + sessionId);
            } catch (Exception e) {
                ApptimizeLog.logError(TAG, STRINGS[20], e);
            }
        }

        if(writer != null){
            try {
                // Indenting by 4 makes one line per field; each line is written separately so
                // every line gets its own prefix.
                String data = obj.toString(4);
                String [] items = data.split(STRINGS[19]);

                for (int i = 0; i<items.length; i++) {
                    // Session id and counter are joined with no separator: session 7 and count 12
                    // with an empty note give "712" before the separator and the item.
                    String line = ""+note+sessionId+""+(lineCount)+STRINGS[17]+items[i];
                    // The counter is static and close does not reset it, so numbering continues
                    // after the file is reopened.
                    lineCount++;
                    if(writer != null){
                        try{
                            // Write errors are ignored line by line, so one failed line does not
                            // stop the rest.
                            writer.write(line + "\n");
                        } catch(Exception e){
                        }
                    }
                }

                try{
                    writer.flush();
                } catch(Exception e){
                }

            } catch (JSONException e) {
                // Thrown only when the object cannot be formatted; nothing reaches the file in
                // that case.
                ApptimizeLog.logError(TAG, STRINGS[11] + note + STRINGS[21] + obj, e);
            }
        }
    }

    // Unmasks a string stored XOR-encoded with a repeating five-value key.
    private static String decode(String masked) {
        // Each character is XORed with the key chosen by its index modulo 5, and the result is
        // interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
