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

/***
 * Tracks whether we are enabled, backed by a cache on the file system and Android preferences
 */
public class StateCache {
    private static final String[] strings;
    private static final String TAG = StateCache.class.getSimpleName();
    private final Context appContext;
    private final boolean optedOut;
    private final File cacheFile;
    FlagFileInfo currentSnapshot = null;
    FlagFileInfo cachedSnapshot = null;

    private String cachedData = null;
    private String processName = "";
    private boolean enabled = false;
    private boolean overridden = false;

    private final boolean debugMode;
    private TaskRunner sdkContext;

    public StateCache(Context context, TaskRunner sdkContext, boolean forceEnabledEnabled, boolean debugModeOff) {
        this.appContext = context.getApplicationContext();
        debugMode = debugModeOff;

        if (!debugModeOff && !forceEnabledEnabled) {
            cacheFile = null;
            optedOut = false;
            cachedData = null;
            overridden = false;
            enabled = true;
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cacheFile = null;
            optedOut = false;
            cachedData = null;
            overridden = false;
            enabled = true;
            Apptimize.logStatus(strings[31]);
            return;
        }

        // Store the process name to differentiate between the
        // device-level and process-level cache
        if (forceEnabledEnabled) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(strings[41]);
                for (ActivityManager.RunningAppProcessInfo processInfo : manager
                        .getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // leaves processName as ""
            }
        }

        currentSnapshot = FileStore.readAndDeleteFile(context, sdkContext, getSnapshotKey());
        if (currentSnapshot != null) {
            ApptimizeLog.logLocalDebug(TAG,
                    strings[33] + currentSnapshot.getTimestamp().getTime() + " " + currentSnapshot.getTimestamp() + strings[37] + currentSnapshot.getPortalState());
        }
        cachedSnapshot = FileStore.readAndResetFile(context, sdkContext, getCacheKey());
        if (cachedSnapshot != null) {
            ApptimizeLog.logLocalDebug(TAG,
                    strings[32] + cachedSnapshot.getTimestamp().getTime() + " " + cachedSnapshot.getTimestamp());
        }

        final StrictMode.ThreadPolicy currentThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), getCacheFileName());
            cachedData = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(currentThreadPolicy);
        }

        // A cached state was found: record the device ID and drop the cache file
        if (cachedData != null) {
            persistDeviceId();
            cacheFile.delete();
        }


        if (currentSnapshot != null && currentSnapshot.getPortalState() != null &&
                currentSnapshot.getPortalState().length() > 0) {
            String[] portalState = currentSnapshot.getPortalState().split("");
            if (portalState.length > 0 && portalState[0].equals(strings[34])) {
                cachedData = strings[39];
                persistDeviceId();
            }
        }

        if (cachedData == null && currentSnapshot != null && cachedSnapshot != null
                && currentSnapshot.getTimestamp().getTime() < cachedSnapshot.getTimestamp().getTime() + 60 * 1000) {
            cachedData = strings[38];
            persistDeviceId();
        }
        final Set<String> optout = readStringSet(strings[35]);
        optedOut = optout.contains(GeneralUtils.getLabel());
        ApptimizeLog.logLocalDebug(TAG,
                strings[42] + optedOut + strings[36] + optout);
        overridden = readStringSet(strings[40]).contains(GeneralUtils.getLabel());
        enabled = overridden;
    }

    /**
     * Get the path to the snapshot file
     * @return the absolute path to the snapshot file
     */
    public String getSnapshotPath(Context context) {

        File snapshot = FileStore.getPrivateFile(context, getSnapshotKey());
        return snapshot.getAbsolutePath();

    }

    /**
     * Get the path to the legacy file
     * @return the absolute path to the legacy cache file
     */
    public String getLegacyPath(Context context) {

        File legacy = (ServerConfig.useLegacyDirectory) ?
                new File(AppUtils.getExternalFilesSubdir(context), getLegacyKey()) :
                FileStore.getPrivateFile(context, getLegacyKey());
        return legacy.getAbsolutePath();
    }

    /**
     * Get the appropriate cache file name for the current process context
     * @return the name of the device-level or process-level cache file
     */
    private String getCacheFileName() {
        if (processName.equals("")) {
            // device-level cache
            return strings[7] + GeneralUtils.getLabel();
        } else {
            // process-level cache
            return strings[6] + processName + "" + GeneralUtils.getLabel();
        }
    }

    /**
     * Get the appropriate snapshot key for the current process context
     * @return the snapshot key for the device-level or process-level snapshot
     */
    private String getSnapshotKey() {
        if (processName.equals("")) {
            // device-level snapshot key
            return strings[5];
        } else {
            // process-level snapshot key
            return strings[4] + processName;
        }
    }

    /**
     * Get the legacy cache key
     * @return the legacy cache key
     */
    private String getLegacyKey() {
        return strings[30];
    }

    /**
     * Get the cache key for the current process context
     * @return the cache key
     */
    private String getCacheKey() {
        if (processName.equals("")) {
            // device-level cache
            return strings[28];
        } else {
            // process-level cache
            return strings[29] + processName;
        }
    }

    /**
     * Read the cached state from the cache file.
     *
     * @return string from cache file, or null if there is none
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }

        String result = null;
        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, strings[27]);
            result = scanner.useDelimiter(strings[25]).next();
        } catch (Exception e) {
            ApptimizeLog.logLocalDebug(TAG, strings[26] + e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return result;
    }

    /**
     * Add the device ID to the stored device ID list.
     */
    private void persistDeviceId() {
        final String deviceId = GeneralUtils.getLabel();

        ApptimizeLog.logForcedWarning(TAG, strings[19] + cachedData);
        final Set<String> deviceIds = readStringSet(strings[18]);
        deviceIds.add(deviceId);
        saveString(strings[20], new JSONArray(deviceIds).toString());
    }

    /**
     * Apply changes to the configuration from the server.
     *
     * @param data data from server
     */
    public void applyServerConfig(JSONObject data) {

        final Set<String> opted = parseStringSet(data, strings[2]);
        try {
            final Set<String> newOpts = parseStringSet(data, strings[1]);
            saveString(strings[0], new JSONArray(newOpts).toString());
        } finally {
            // Turn the SDK on if this device is listed
            if (opted.contains(GeneralUtils.getLabel())) {
                boolean turnOn = false;
                synchronized (this) {
                    if (!enabled) {
                        turnOn = true;
                    }
                    enabled = true;
                    overridden = true;
                }
                if (turnOn) {
                    Apptimize.onDeviceKilled();
                }
            }
        }
    }


    /**
     * @return whether the SDK is enabled
     */
    public synchronized boolean isKillSwitchOn() {
        return enabled;
    }

    /**
     * Manually set the enabled status.
     */
    public synchronized void setKillSwitchOn(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Log the message if enabled
     *
     * @return whether it was written to the log
     */
    public boolean logMessage(ApptimizeOptions.LogLevel level, String tag, String format) {

        if (!isKillSwitchOn()) {
            return false;
        }

        String prefix;
        if (overridden) {
            prefix = strings[12] + GeneralUtils.getLabel() + strings[10];
        } else if (this.debugMode) {
            prefix = strings[11];
        } else {
            prefix = strings[9];
        }
        if (cachedData != null) {
            prefix = prefix + strings[13] + cachedData + "";
        }
        format = prefix + strings[8] + format;
        switch (level) {
            case VERBOSE:
                ApptimizeLog.logForcedLocalVerbose(tag, format);
                break;
            case DEBUG:
                ApptimizeLog.logForcedDebugLocal(tag, format);
                break;
            case INFO:
                ApptimizeLog.logForcedLocalInfo(tag, format);
                break;
            case WARNING:
                ApptimizeLog.logForcedLocalWarning(tag, format);
                break;
            case ERROR:
                ApptimizeLog.logForcedLocalError(tag, format);
                break;
        }

        return true;
    }

    /**
     * Write a string to the file cache.
     *
     * @param data data to cache
     * @return whether the data was written
     */
    @SuppressWarnings("ConstantConditions")
    public synchronized boolean writeCacheFile(String data) {
        FileOutputStream stream = null;

        final StrictMode.ThreadPolicy currentThreadPolicy = StrictMode.allowThreadDiskWrites();

        try {
            stream = new FileOutputStream(cacheFile);
            final byte[] bytes = data.getBytes(strings[21]);
            stream.write(bytes, 0, bytes.length);
            stream.flush();

            return true;
        } catch (IOException e) {
            // Unable to write to file cache on this device, so just return.
            return false;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                return false;
            } finally {
                StrictMode.setThreadPolicy(currentThreadPolicy);
            }
        }
    }

    /**
     * Clear file cache.
     */
    public synchronized void clearCache() {
        final StrictMode.ThreadPolicy currentThreadPolicy = StrictMode.allowThreadDiskWrites();

        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(currentThreadPolicy);
        }
    }

    /**
     * Return whether or not the SDK is ready
     * @return true if the device is neither opted out nor enabled.
     */
    public synchronized boolean isReady() {
        return !optedOut && !enabled;
    }

    /**
     * Whether the named part of the SDK may start on this device: only while the SDK is ready here.
     */
    public boolean isAllowed(String feature) {
        final boolean allowed = isReady();
        if (!allowed) {
            ApptimizeLog.logLocalDebug(TAG, feature);
        }
        return allowed;
    }

    /**
     * Keeps the SDK context that start() reports through.
     */
    public synchronized void bind(TaskRunner sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * The settings the hook engine starts with: where it keeps its snapshot of the portal state.
     */
    public String loadSettings(Context context) {
        return getSnapshotPath(context);
    }

    /**
     * Once the SDK runs, sends the snapshot and device state that this cache found at start-up.
     */
    public void start() {
        final TaskRunner context;
        synchronized (this) {
            context = sdkContext;
        }
        if (context != null) {
            reportSnapshot(context);
        }
    }

    /**
     * Return stored String set.
     *
     * @param key stored set key to find
     * @return stored set
     */
    private synchronized Set<String> readStringSet(String key) {
        final Set<String> results = new HashSet<>();
        final String data = PreferenceStore.getInstance().getString(appContext, key, null);
        if (data != null) {
            try {
                final JSONArray jsonArray = new JSONArray(data);
                for (int a = 0; a < jsonArray.length(); a++) {
                    results.add(jsonArray.getString(a));
                }
            } catch (JSONException e) {
                ApptimizeLog.logError(TAG, strings[3], e);
            }
        }
        return results;
    }

    /**
     * Save input string.
     *
     * @param key   stored string key to save
     * @param value value to save
     */
    private synchronized void saveString(String key, String value) {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    /**
     * Converts JSON array to string set.
     *
     * @param data parsed data
     * @param key  key to find
     * @return converted string set
     */
    private static Set<String> parseStringSet(JSONObject data, String key) {
        final Set<String> parsedData = new HashSet<>();
        final JSONArray list = data.optJSONArray(key);
        if (list != null) {
            for (int a = 0; a < list.length(); a++) {
                try {
                    parsedData.add(list.getString(a));
                } catch (JSONException e) {
                    ApptimizeLog.logError(TAG, strings[14], e);
                }
            }
        }
        if (data.optBoolean(strings[15])) {
            parsedData.add(GeneralUtils.getLabel());
        }
        return parsedData;
    }

    /**
     * Sends event with snapshot portal state data.
     */
    public void reportSnapshot(TaskRunner sdkContext) {
        if (currentSnapshot != null) {
            Map<String, String> params = new HashMap<>();
            if (currentSnapshot.getPortalState() != null && currentSnapshot.getPortalState().length() > 0) {
                params.put(strings[17], currentSnapshot.getPortalState());
            }

            sdkContext.getStore().logEvent(EventType.SNAPSHOT_STATE, params);
            currentSnapshot = null;
        }

        if (cachedData != null && cachedData.length() != 0) {
            Map<String, String> params = new HashMap<>();
            params.put(strings[16], cachedData);

            sdkContext.getStore().logEvent(EventType.DEVICE_STATE, params);
        } else if (optedOut) {
            sdkContext.getStore().record(EventType.DEVICE_STATE);
        }
    }

    /** Run when the session starts (ApptimizeSession.initializeSdk): opens the stores left from earlier runs. */
    public static void load(Context context, TaskRunner sdkContext) {
        cleanupOldFiles(context, sdkContext);
    }

    public static void cleanupOldFiles(Context context, TaskRunner sdkContext) {
        File dir = FileStore.getPrivateDir(context);
        File[] filesInDir = dir.listFiles();
        if (filesInDir != null && filesInDir.length > 0) {
            for (File f : filesInDir) {
                if (f.getName().startsWith(strings[24])
                    || f.getName().startsWith(strings[23])
                    || f.getName().startsWith(strings[22])) {

                    FileStore.readAndDeleteFile(context, sdkContext, f.getName());
                }
            }
        }
    }

    static {
        // Decode the obfuscated string table
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 57;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
