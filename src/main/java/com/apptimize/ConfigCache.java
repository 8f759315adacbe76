/*
 * Works out, when an app process starts, whether this device label is excluded and whether a
 * leftover device state needs reporting. It uses stored label sets, two FileStore response files
 * and a cache file in the app cache directory. The constructor does all the reading. It first
 * resolves the process name, because every file name is built from it. It then loads both
 * responses and reads and deletes any leftover cache file, which fixes cachedJson, excluded, ready
 * and pendingUpdate. Later, applyConfig can switch ready on, logMessage emits only while ready is
 * set, and sendPending turns the cached state into store events. The ready flag is read and
 * written under the object lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache {

    private static final String logTag = ConfigCache.class.getSimpleName();

    /**
     * Lookup table filled once by the static block; the code uses its entries by index as
     * preference keys, file-name prefixes, log text and charset names, up to index 38.
     */
    private static final String[] strings;

    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
        };
        // Sized from the 39 encoded entries, so each index used below has a slot.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // Undoes the XOR encoding of the string table
    private static String decode(String value) {
        // Each character is XORed with a key picked by its position modulo 5, so the keys repeat
        // every five characters (position 7 uses key 22, like position 2). XOR undoes itself, so
        // the same routine both encodes and decodes, and intern lets equal results share one
        // instance.
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Final and set only in the constructor; while it is true, isEnabled returns false.
     */
    private final boolean excluded;

    private final Context context;
    private final File cacheFile;
    private final boolean useDiskCache;
    /**
     * Package-visible; sendPending clears cachedResponse once it has been logged, so it is
     * reported only once.
     */
    FlagFileInfo cachedResponse = null;
    FlagFileInfo freshResponse = null;
    /**
     * A non-null value marks a device state that sendPending will report; it comes from the
     * leftover cache file or from a table entry.
     */
    private String cachedJson = null;
    private boolean ready = false;
    private boolean pendingUpdate = false;
    /**
     * Stays empty unless the main-process lookup finds this pid; an empty name picks the
     * unsuffixed file names.
     */
    private String processName = "";

    public ConfigCache(Context context, TaskRunner taskRunner, boolean isMainProcessOnly, boolean useDiskCache) {
        // Read once on entry, so the toggle at the end flips the flag relative to this value and
        // not to any change made along the way.
        boolean altFlow = Apptimize.alternateFlow;
        this.context = context.getApplicationContext();
        this.useDiskCache = useDiskCache;

        if (useDiskCache || isMainProcessOnly) {
            // On old platforms no file is touched; every final field is still assigned before the
            // early return, and with ready true isEnabled reports false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // fall back to no disk caching
                cacheFile = null;
                excluded = false;
                cachedJson = null;
                pendingUpdate = false;
                ready = true;
                Apptimize.logStatus(strings[7]);
                return;
            } else if (isMainProcessOnly) {
                // get the process name for the current process; it stays empty if that fails
                try {
                    int myPid = android.os.Process.myPid();
                    ActivityManager manager = (ActivityManager) context.getSystemService(strings[15]);

                    // Scans for the entry whose pid is this process; in the alternate flow the
                    // scan stops after the first entry even when it does not match.
                    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                        if (processInfo.pid == myPid) {
                            processName = processInfo.processName;
                            break;
                        }
                        if (altFlow) {
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Must follow the process-name lookup, because getPrimaryName and getSecondaryName add
            // the name as a suffix.
            cachedResponse = FileStore.readAndDeleteFile(context, taskRunner, getPrimaryName());

            if (cachedResponse != null) {
                ApptimizeLog.logVerbose(logTag, strings[16] +
                        cachedResponse.getTimestamp().getTime() +
                        " " +
                        cachedResponse.getTimestamp() +
                        strings[9] +
                        cachedResponse.getPortalState());
            }

            freshResponse = FileStore.readAndResetFile(context, taskRunner, getSecondaryName());

            if (freshResponse != null) {
                ApptimizeLog.logVerbose(logTag, strings[13] +
                        freshResponse.getTimestamp().getTime() +
                        " " +
                        freshResponse.getTimestamp());
            }

            // Lets this thread read from disk under StrictMode; the finally block restores the
            // previous policy even if the read throws.
            final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            try {
                cacheFile = new File(context.getCacheDir(), getCacheFileName());
                // readCachedJson needs cacheFile, so the file must be assigned first.
                cachedJson = readCachedJson();
            } finally {
                StrictMode.setThreadPolicy(policy);
            }

            // a leftover cache file is recorded and then removed
            if (cachedJson != null) {
                recordInstallation();
                cacheFile.delete();
            }

            if (cachedResponse != null &&
                    cachedResponse.getPortalState() != null &&
                    cachedResponse.getPortalState().length() > 0) {
                // Splits the stored portal state and compares only the first element with a table
                // entry to decide whether to record an installation.
                String[] cachedKeys = cachedResponse.getPortalState().split("");
                if (cachedKeys.length > 0 && cachedKeys[0].equals(strings[8])) {
                    cachedJson = strings[17];
                    recordInstallation();
                }
            }

            // the cached response is not at least a minute newer than the fresh one
            if (cachedJson == null && cachedResponse != null && this.freshResponse != null &&
                    cachedResponse.getTimestamp().getTime() < this.freshResponse.getTimestamp().getTime() + 60000L) {

                cachedJson = strings[11];
                recordInstallation();
            }

            Set<String> disabledDevices = loadStringSet(strings[14]);
            excluded = disabledDevices.contains(GeneralUtils.getLabel());
            ApptimizeLog.logVerbose(logTag, strings[12] + excluded + strings[10] + disabledDevices);

            Set<String> pendingDeviceExcludes = loadStringSet(strings[6]);
            // The chained assignment sets pendingUpdate and ready together, both true only when
            // this label is in the stored pending set.
            pendingUpdate = ready = pendingDeviceExcludes.contains(GeneralUtils.getLabel());

            if (FlowToggle.enabled) {
                Apptimize.alternateFlow = !altFlow;
            }
        } else {
            // caching is not used
            cacheFile = null;
            excluded = false;
            cachedJson = null;
            pendingUpdate = false;
            ready = true;
            return;
        }
    }

    /**
     * Returns null when the file is missing or cannot be read; it dereferences cacheFile, so it
     * works only after the caching branch of the constructor has set it.
     */
    public String readCachedJson() {
        String json = null;
        if (cacheFile.exists()) {
            Scanner scanner = null;
            try {
                scanner = new Scanner(cacheFile, strings[5]);
                // Scanner returns everything up to the first delimiter match; an empty file makes
                // next throw, the catch logs it, and null is returned.
                json = scanner.useDelimiter(strings[4]).next();
            } catch (Exception e) {
                ApptimizeLog.logVerbose(logTag, strings[3] + e);
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        return json;
    }

    /**
     * Adds the current label to the stored set and writes it back as a JSON array; because it is a
     * set, recording the same label twice leaves one entry.
     */
    private void recordInstallation() {
        String currentLabel = GeneralUtils.getLabel();
        ApptimizeLog.logInfo(logTag, strings[37] + cachedJson);
        Set<String> loadedLabels = loadStringSet(strings[36]);
        loadedLabels.add(currentLabel);
        saveString(strings[35], new JSONArray(loadedLabels).toString());
    }

    /**
     * The finally block runs the exclusion check even if saving the pending labels throws. Under
     * the lock it sets ready and pendingUpdate, and it calls onDeviceKilled only when ready was
     * false before this call.
     */
    public void applyConfig(JSONObject json) {
        Set<String> labels = readStringSet(json, strings[20]);

        try {
            Set<String> pendingLabels = readStringSet(json, strings[19]);
            saveString(strings[18], new JSONArray(pendingLabels).toString());
        } finally {
            boolean isExcluded = labels.contains(GeneralUtils.getLabel());
            if (isExcluded) {
                boolean disabledAlready = false;
                synchronized (this) {
                    // With disabledAlready starting false, the OR simply copies the current value
                    // of ready.
                    disabledAlready |= ready;
                    ready = true;
                    this.pendingUpdate = true;
                }
                if (!disabledAlready) {
                    Apptimize.onDeviceKilled();
                }
            }
        }
    }

    private String getCacheFileName() {
        return processName.equals("") ? strings[26] + GeneralUtils.getLabel() : strings[27] + processName + "" + GeneralUtils.getLabel();
    }

    private String getPrimaryName() {
        return processName.equals("") ? strings[29] : strings[30] + processName;
    }

    private String getSecondaryName() {
        return processName.equals("") ? strings[21] : strings[22] + processName;
    }

    public synchronized boolean getReady() {
        return ready;
    }

    /**
     * Points at the private primary response file, not at cacheFile.
     */
    public String getCachePath(Context context) {
        return FileStore.getPrivateFile(context, getPrimaryName()).getAbsolutePath();
    }

    public synchronized void setReady(boolean newReady) {
        this.ready = newReady;
    }

    /**
     * Logs nothing and returns false until ready is set. Without the alternate flow each level
     * logs once; with it the cases fall through, so DEBUG also logs at INFO, VERBOSE, WARNING and
     * ERROR.
     */
    public boolean logMessage(ApptimizeOptions.LogLevel level, String tag, String message) {
        boolean altFlow = Apptimize.alternateFlow;
        if (getReady()) {
            String statePrefix;
            if (pendingUpdate && !altFlow) {
                statePrefix = strings[33] + GeneralUtils.getLabel() + strings[34];
            } else {
                statePrefix = useDiskCache && !altFlow ? strings[31] : strings[32];
            }
            String prefix = statePrefix + message;
            switch (level) {
                case DEBUG:
                    ApptimizeLog.logDebug(tag, prefix);
                    if (!altFlow) {
                        break;
                    }
                case INFO:
                    ApptimizeLog.logInfo(tag, prefix);
                    if (!altFlow) {
                        break;
                    }
                case VERBOSE:
                    ApptimizeLog.logVerbose(tag, prefix);
                    if (!altFlow) {
                        break;
                    }
                case WARNING:
                    ApptimizeLog.logWarning(tag, prefix);
                    if (!altFlow) {
                        break;
                    }
                case ERROR:
                    ApptimizeLog.logError(tag, prefix);
                    break;
                default:
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the parameter, which hides the field of the same name, and replaces the whole file.
     * It returns false if the write or the close throws, and it is synchronized with deleteCache
     * so the two don't overlap.
     */
    public synchronized boolean writeCache(String cachedJson) {
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(cacheFile);
                byte[] jsonBytes = cachedJson.getBytes(strings[38]);
                outputStream.write(jsonBytes, 0, jsonBytes.length);
                outputStream.flush();
            } catch (IOException e) {
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public synchronized void deleteCache() {
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * True only while the device is not excluded and ready has not been set, by the constructor or
     * by applyConfig.
     */
    public synchronized boolean isEnabled() {
        return !excluded && !ready;
    }

    /**
     * A missing preference gives an empty set. A JSON error in the array constructor also gives an
     * empty set, and one in a later getString keeps the labels read so far. In the alternate flow
     * only the first label is kept.
     */
    private synchronized Set<String> loadStringSet(String key) {
        boolean altFlow = Apptimize.alternateFlow;
        Set<String> returnValue = new HashSet<String>();
        String json = PreferenceStore.getInstance().getString(context, key, null);

        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    String label = array.getString(i);
                    returnValue.add(label);
                    if (altFlow) {
                        break;
                    }
                }
            } catch (JSONException e) {
                ApptimizeLog.logError(logTag, strings[28], e);
            }
        }

        return returnValue;
    }

    private synchronized void saveString(String key, String json) {
        PreferenceStore.getInstance().putString(context, key, json);
    }

    /**
     * A missing or non-array key gives an empty set; an element that can't be read as a string is
     * logged and skipped.
     */
    private static Set<String> readStringSet(JSONObject json, String key) {
        boolean altFlow = Apptimize.alternateFlow;
        Set<String> returnValue = new HashSet<String>();
        JSONArray array = json.optJSONArray(key);

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String label;
                try {
                    label = array.getString(i);
                    returnValue.add(label);
                } catch (JSONException e) {
                    ApptimizeLog.logError(logTag, strings[2], e);
                }
                if (altFlow) {
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * If the cached response has a non-empty portal state, it is attached to the snapshot event. A
     * non-empty cachedJson is logged and, outside the alternate flow, ends the call, so the
     * excluded record below runs only when there is no cachedJson or the alternate flow is on.
     */
    public void sendPending(TaskRunner taskRunner) {
        if (cachedResponse != null) {
            Map<String, String> properties = new HashMap<String, String>();
            if (cachedResponse.getPortalState() != null && cachedResponse.getPortalState().length() > 0) {
                properties.put(strings[0], cachedResponse.getPortalState());
            }
            taskRunner.getStore().logEvent(EventType.SNAPSHOT_STATE, properties);
            cachedResponse = null;
        }

        if (cachedJson != null && cachedJson.length() != 0) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put(strings[1], cachedJson);
            taskRunner.getStore().logEvent(EventType.DEVICE_STATE, properties);

            if (!Apptimize.alternateFlow) {
                return;
            }
        }

        if (excluded) {                        // device is excluded from experiments
            taskRunner.getStore().record(EventType.DEVICE_STATE);
        }
    }

    /**
     * Static and independent of any instance. A missing directory gives a null listing and nothing
     * happens. Each file matching one of the three prefixes is handed to readAndDeleteFile, and
     * the alternate flow stops after the first file examined.
     */
    public static void cleanupOldCaches(Context context, TaskRunner taskRunner) {
        boolean altFlow = Apptimize.alternateFlow;
        File[] files = FileStore.getPrivateDir(context).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(strings[23]) || file.getName().startsWith(strings[24]) || file.getName().startsWith(strings[25])) {
                    FileStore.readAndDeleteFile(context, taskRunner, file.getName());
                }
                if (altFlow) {
                    break;
                }
            }
        }
    }
}
