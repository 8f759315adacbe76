/*
 * Static Android helpers used across the library. Most literals are taken from a string table that
 * is built once when the class loads. Several results are cached in static fields after the first
 * call: first run and upgrade, debuggable, and the CPU ABI. Package queries all go through
 * getPackageInfo, and its callers catch RuntimeException together with NameNotFoundException, so a
 * failed lookup ends in a fallback value. That fallback is false, true or an empty string,
 * depending on the helper.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public final static String TAG = AppUtils.class.getSimpleName();

    /**
     * Each entry is built in the static block: the character at position p is XORed with the mask
     * for p % 5, so position 7 uses the mask for 2, which is 27. The result is then interned.
     */
    static final String[] strings;

    static {
        // Encoded literals, each decoded with a repeating five-value XOR mask.
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            // Interning makes equal entries the same String instance.
            strings[index] = new String(chars).intern();
        }
    }

    /**
     * Three table entries that all have to appear among the single characters of a certificate's
     * subject name.
     */
    private static final Set<String> requiredSignatureChars = new HashSet<String>(Arrays.asList(new String[]{
            strings[54],
            strings[53],
            strings[55],
    }));
    /**
     * These stay null until checkVersion first runs, and from then on they keep the values for the
     * whole process.
     */
    private static Boolean firstRun = null;
    private static Boolean upgraded = null;
    /**
     * This is null when there is no main looper at class load, and runOnMainThread then uses the
     * thread pool instead.
     */
    private static Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
    private static Thread mainThread = null;

    /**
     * These caches are filled on the first call to isDebuggable and getAbi.
     */
    private static Boolean debuggable = null;
    private static String cpuAbi = null;

    private static Set<Integer> processIds = null;

    //
    // Static helpers
    //

    public static String readPersistedValue(Context context, TaskRunner taskRunner) {
        // The application context is used so that the stored value does not depend on an activity.
        final Context finalContext = context.getApplicationContext();

        final AtomicReference<String> out = new AtomicReference<String>(null);

        out.set(PreferenceStore.getInstance().getString(finalContext, strings[50], null));
        // When nothing is stored yet, the preference edit runs a GuidPreferenceInitializer, which
        // gets the same reference. The value returned is whatever is in the reference once the
        // edit has returned.
        if (out.get() == null) {
            PreferenceStore.getInstance().edit(finalContext, new GuidPreferenceInitializer(out));
        }
        return out.get();
    }

    public static boolean isFirstRun(Context context, TaskRunner taskRunner) {
        // The first call computes both flags; later calls read the cached result.
        if (firstRun == null) {
            checkVersion(context, taskRunner);
        }
        return firstRun;
    }

    public static boolean isUpgraded(Context context, TaskRunner taskRunner) {
        if (upgraded == null) {
            checkVersion(context, taskRunner);
        }
        return upgraded;
    }

    private static void checkVersion(Context context, TaskRunner taskRunner) {
        // Both flags are reset first, so a failed package lookup leaves them false and still
        // counts as computed.
        firstRun = false;
        upgraded = false;
        PackageInfo appInfo = null;
        try {
            appInfo = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLog.logError(TAG, strings[38], e);
            return;
        }

        // The version key joins the name and the code, for example "2.1 37". A change in either
        // one counts as an upgrade.
        String version = appInfo.versionName + " " + appInfo.versionCode;
        String existingVersion = PreferenceStore.getInstance().getString(context, strings[39], null);
        // When there is no stored version, firstRun becomes true, and upgraded is set as well. The
        // new version string is stored in both cases.
        if ((firstRun = existingVersion == null) || !version.equals(existingVersion)) {
            upgraded = true;
            PreferenceStore.getInstance().putString(context, strings[40], version);
        }
    }

    public static String getStoredValue(Context context) {
        return PreferenceStore.getInstance().getString(context, strings[42], null);
    }

    public static void storeValue(final Context context, final String storedValue) {
        PreferenceStore.getInstance().edit(context, new WriteValueAction(storedValue));
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /** True when the app's process is in the foreground, so an activity of it may be running. */
    public static boolean isAvailable(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // This fills in the importance of the calling process. Only IMPORTANCE_FOREGROUND gives
        // true.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isActivityFocused(Context context) {
        Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * The lookup runs in three steps: the context itself, then one level of ContextWrapper base
     * context, and then a reflective search through a record map. That last step runs only while
     * DeviceCompat reports that it has started.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof Activity) {
                return (Activity) base;
            }
        }

        if (DeviceCompat.isStarted()) {
            try {
                // Looks up the first record whose flag field is false and returns its activity.
                Class targetClass = Class.forName(strings[29]);
                Object instance = targetClass.getMethod(strings[34]).invoke(null);
                Field recordsField = targetClass.getDeclaredField(strings[25]);
                recordsField.setAccessible(true);
                Object recordsValue = recordsField.get(instance);
                if (recordsValue == null) {
                    return null;
                }

                Map records = (Map) recordsValue;
                for (Object record : records.values()) {
                    Class recordClass = record.getClass();
                    Field flagField = recordClass.getDeclaredField(strings[28]);
                    flagField.setAccessible(true);
                    // The first record whose flag is false supplies the activity. The result
                    // depends on the map's iteration order when more than one record qualifies.
                    if (!flagField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(strings[26]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    }
                }
            } catch (ClassNotFoundException e) {
                ApptimizeLog.logVerbose(TAG, strings[23], e);
            } catch (IllegalAccessException e) {
                ApptimizeLog.logVerbose(TAG, strings[30], e);
            } catch (InvocationTargetException e) {
                ApptimizeLog.logVerbose(TAG, strings[33], e);
            } catch (NoSuchFieldException e) {
                ApptimizeLog.logVerbose(TAG, strings[31], e);
            } catch (NoSuchMethodException e) {
                ApptimizeLog.logVerbose(TAG, strings[35], e);
            } catch (ClassCastException e) {
                ApptimizeLog.logVerbose(TAG, strings[27], e);
            } catch (NullPointerException e) {
                ApptimizeLog.logVerbose(TAG, strings[32], e);
            } catch (Exception e) {
                // Every failure is logged at verbose level, and the method ends by returning null.
                ApptimizeLog.logVerbose(TAG, strings[24], e);
            } finally {
                // This runs on every path out of the try block, including the early returns.
                DeviceCompat.stopManager();
            }
        }

        return null;
    }

    /**
     * Synchronized, so the slow certificate check runs at most once; the first answer is then kept
     * for the process.
     */
    public static synchronized boolean isDebuggable(Context context, TaskRunner taskRunner) {
        if (debuggable == null) {
            debuggable = hasDebugSignature(context, taskRunner);
        }
        return debuggable;
    }

    private static boolean hasDebugSignature(Context context, TaskRunner taskRunner) {
        // fast check

        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        // slow check

        PackageInfo packInfo;
        try {
            // Any failure while reading the signatures or creating the factory counts as not
            // debuggable.
            packInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLog.logWarning(TAG, strings[16], e);
            return false;
        }
        Signature[] sigs;

        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance(strings[18]);
        } catch (CertificateException e) {
            ApptimizeLog.logWarning(TAG, strings[17], e);
            return false;
        }

        // Certificates are checked one at a time, and the first match wins.
        for (int i = 0; i < (sigs = packInfo.signatures).length; i++) {
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(sigs[i].toByteArray());
                X509Certificate certificate = (X509Certificate) cf.generateCertificate(input);
                // The subject name is split into single characters, and the set is checked for all
                // three required entries. Their order and their count in the name do not matter.
                Set<String> signatureCharSet = new HashSet<String>(
                        Arrays.asList(certificate.getSubjectX500Principal().getName().split(""))
                );
                if (signatureCharSet.containsAll(requiredSignatureChars)) {
                    return true;
                } else if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && taskRunner != null) {
                    taskRunner.getStore().report(EventType.DEBUG_CERTIFICATE, new CertificateEvent(certificate));
                }
            } catch (CertificateException e) {
                // A certificate that cannot be parsed is logged and skipped, and the loop goes on
                // to the next one.
                ApptimizeLog.logError(TAG, strings[19], e);
            }
        }
        return false;
    }

    /*
     * Gets the customer-provided devicename, if available. If not falls back to device model.
     */
    public static String getDeviceName(ApptimizeOptions options, String deviceId) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        } else {
            // The device id needs at least six characters, or substring throws. For example, model
            // "Pixel" and id "ab12cd34" give "Pixel ab12cd".
            return android.os.Build.MODEL + " " + deviceId.substring(0, 6);
        }
    }

    /*
     * Builds a JSONObject describing the platform and the app version.
     */
    public static JSONObject buildInfoJson(Context context, boolean flag) throws JSONException {
        // Five keys are written: two fixed table values, the Android release, the flag argument
        // and the app's version name.
        JSONObject infoObject = new JSONObject();
        infoObject.put(strings[43], strings[48]);
        infoObject.put(strings[46], strings[49]);
        infoObject.put(strings[44], Build.VERSION.RELEASE);
        infoObject.put(strings[45], flag);
        infoObject.put(strings[47], getVersionName(context));
        return infoObject;
    }

    public static String getAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        // SUPPORTED_ABIS is only available from Lollipop on, and its first entry is the preferred
        // ABI. Older releases have only CPU_ABI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }
        return cpuAbi;
    }

    /**
     * Checks the current ABI against a prefix, excluding one exact match and the ABIs
     * accepted by {@link #isAlternateAbi()}.
     */
    public static boolean isUnsupportedAbi() {
        String abi = getAbi();

        // An ABI with the prefix counts as unsupported unless it equals the one excluded value or
        // isAlternateAbi accepts it.
        if (abi.startsWith(strings[21]) && !abi.equals(strings[20])) {
            return !isAlternateAbi();
        }

        return false;
    }

    public static boolean isAlternateAbi() {
        String abi = getAbi();
        return abi.equals(strings[4]) || abi.startsWith(strings[5]);
    }

    public static boolean hasAbiSuffix() {
        String abi = getAbi();
        return abi.endsWith(strings[22]);
    }

    public static boolean isSpecialAbi() {
        String abi = getAbi();
        return abi.equals(strings[3]);
    }

    public static void copyToClipboard(final Context context, final ClipData clip, final String label) {
        Runnable copyRunnable = new CopyToClipboardTask(context, clip, label);
        // On the main thread the copy runs directly. Otherwise a named thread runs it, and join
        // blocks the caller until it is done.
        if (isOnMainThread()) {
            copyRunnable.run();
        } else {
            Thread copyThread = new NamedThread(copyRunnable, label);
            copyThread.start();
            try {
                copyThread.join();
            } catch (InterruptedException e) {
                ApptimizeLog.logDebug(TAG, strings[9] + label + strings[10]);
                // The interrupt flag is set again so that code further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }

    }

    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packInfo = getPackageInfo(context, 0);
            // The manifest's process name is compared with the running process's name. When
            // getProcessName finds nothing it returns an empty string, so the result is false.
            return packInfo.applicationInfo.processName.equals(getProcessName(context));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLog.logInfo(TAG, strings[8]);
            return false;
        }
    }

    public static boolean hasSecondaryActivity(Context context) {
        try {
            PackageInfo packInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            if (packInfo.activities != null)
            for (ActivityInfo activity : packInfo.activities) {
                if (!activity.processName.equals(packInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // When the package cannot be read, this returns true, so the caller assumes there is a
            // second process.
            ApptimizeLog.logInfo(TAG, strings[41]);
            return true;
        }

        return false;
    }

    public static boolean hasSeparateProcessComponents(Context context) {
        // Activities are checked first, then receivers, services and providers. The first
        // component running in another process ends the search.
        if (hasSecondaryActivity(context)) {
            return true;
        }

        try {
            PackageInfo packInfo = getPackageInfo(context, PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);

            if (packInfo.receivers != null)
            for (ActivityInfo receiver : packInfo.receivers) {
                if (!receiver.processName.equals(packInfo.applicationInfo.processName)) {
                    return true;
                }
            }

            if (packInfo.services != null)
            for (ServiceInfo service : packInfo.services) {
                if (!service.processName.equals(packInfo.applicationInfo.processName)) {
                    return true;
                }
            }

            if (packInfo.providers != null)
            for (ProviderInfo provider : packInfo.providers) {
                if (!provider.processName.equals(packInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLog.logInfo(TAG, strings[15]);
            // A failed lookup again counts as having separate-process components.
            return true;
        }

        return false;
    }

    public static String getProcessName(Context context) {
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(strings[0]);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = manager.getRunningAppProcesses();
        // The process list can be null, and the result is then the empty name.
        if (runningAppProcessInfo == null) {
            ApptimizeLog.logVerbose(TAG, strings[1]);
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfo) {
            // The entry whose pid is this process's pid gives the name. When no entry matches, the
            // name stays empty.
            if (info.pid == android.os.Process.myPid()) {
                processName = info.processName;
                return processName;
            }
        }
        ApptimizeLog.logVerbose(TAG, strings[2]);
        return processName;
    }

    public static String getServiceProcessName(Context context, String serviceName) {
        try {
            PackageInfo packInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packInfo != null && packInfo.services != null) {
                for (ServiceInfo service : packInfo.services) {
                    if (service.name != null && service.name.equals(serviceName)) {
                        return service.processName;
                    }
                }
            }

            // A service that is not found, like a failed lookup, gives an empty string instead of
            // null.
            ApptimizeLog.logVerbose(TAG, strings[13] + serviceName + strings[14]);
            return "";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLog.logInfo(TAG, strings[12]);
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo appInfo = getPackageInfo(context, 0);
            return appInfo.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLog.logError(TAG, strings[6], e);
            // When the package cannot be read, a fixed table value is returned as the version
            // name.
            return strings[7];
        }
    }

    public static String getDeviceManufacturerModel() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer must not be empty, because charAt(0) is read. Only the first letter is
        // upper-cased: "google" with model "Pixel" gives "Google Pixel".
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static String getSdkVersion() {
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    public static void runOnMainThread(SdkTask task) {
        Runnable runnable = new TaskRunnable(task);
        // The task is posted and so runs later, even when the caller is already on the main
        // thread.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            ExecutorHolder.pool.submit(runnable);
        }
    }

    public static File getExternalFilesSubdir(Context context) {
        File dir = null;
        // Disk writes are allowed under StrictMode only for the mkdirs call. The finally block
        // puts back the previous policy even if creating the directory throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            dir = new File(context.getExternalFilesDir(null), strings[11]);
            dir.mkdirs();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return dir;
    }

    public static void tagThreadForStats() {
        // The tag is the thread id cast to int.
        int tag = (int) Thread.currentThread().getId();
        // Moves tags out of the range -256..-1.
        while (tag >= -256 && tag <= -1) {
            tag += 100;
        }
        TrafficStats.setThreadStatsTag(tag);
    }

    public static String join(Collection<String> c, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = c.iterator();
        // The delimiter goes only between elements: ["a", "b", "c"] with "," gives "a,b,c", and an
        // empty collection gives "".
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }

    public static Date toDate(Long input) {
        return new TimestampDate(input, null);
    }

    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        // While the countdown is positive, each call lowers it by one, and the call that brings it
        // to zero throws. For example, with a count of 2, the first call goes on and the second
        // throws. Callers catch the RuntimeException together with NameNotFoundException.
        if (ServerConfig.failureCountdown > 0 && --ServerConfig.failureCountdown == 0) {
            ApptimizeLog.logError(TAG, strings[37]);
            throw new RuntimeException(strings[36]);
        }
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    public static Set<Integer> getRunningPids(Context context) {
        // A set stored earlier is returned as it is.
        if (processIds != null) {
            return processIds;
        }

        Set<Integer> pids = new HashSet<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(strings[52]);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        // When the system gives no process list, the result is an empty set.
        if (runningAppProcesses == null) {
            ApptimizeLog.logInfo(TAG, strings[51]);
            return pids;
        }

        // The pid of every running process in the list is added, not only this app's.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            pids.add(processInfo.pid);
        }

        return pids;
    }
}
