/*
 * Gathers facts about the running Android app and device for the SDK: CPU ABI checks, first-run
 * and version-change detection kept in PreferenceStore, debuggable and signing-certificate checks,
 * process names, the foreground activity and a device property JSON object. Most answers come from
 * PackageManager, Build and ActivityManager, and several are cached in static fields after the
 * first call, so later calls return the first answer even when passed a different Context. The
 * static initializer has to run first: it fills stringTable, which supplies the preference keys,
 * log messages and comparison strings, builds requiredSubjectParts from it, and creates the
 * mainHandler that dispatch posts to.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEnvironment
{
    /**
     * Tag passed with each log call made by this class.
     */
    public static final String CLASS_TAG = AppEnvironment.class.getSimpleName();

    /**
     * True when the ABI from getCpuAbi equals one table string or starts with another;
     * isSupportedAbi rejects any ABI for which this returns true.
     */
    public static boolean isAlternateAbi()
    {
        String abi = getCpuAbi();
        if ((!abi.equals(stringTable[22])) && (!abi.startsWith(stringTable[23])))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Reads a preference under a fixed key. When nothing is stored, the edit runs
     * GuidPreferenceInitializer with the same AtomicReference, so the initializer can hand a value
     * back out of the edit callback. Whatever the reference holds afterwards is returned, which
     * can still be null. taskRunner is not used here.
     */
    public static String getStoredString(Context context, TaskRunner taskRunner)
    {
        Context applicationContext = context.getApplicationContext();
        final AtomicReference<String> value = new AtomicReference<String>(null);
        value.set(PreferenceStore.getInstance().getString(applicationContext, stringTable[18], null));
        if (value.get() == null)
        {
            PreferenceStore.getInstance().edit(applicationContext, new GuidPreferenceInitializer(value));
        }
        return value.get();
    }

    /**
     * Three-state caches: null means checkVersion has not run in this process yet. checkVersion
     * sets both together, so one call fills both getters.
     */
    private static Boolean firstRunFlag = null;
    private static Boolean versionUpdatedFlag = null;

    /**
     * The first call to this or to wasVersionUpdated runs checkVersion. Later calls return the
     * cached flag without reading preferences again.
     */
    public static boolean isFirstRun(Context context, TaskRunner taskRunner)
    {
        if (firstRunFlag == null)
        {
            checkVersion(context, taskRunner);
        }
        return firstRunFlag;
    }

    public static boolean wasVersionUpdated(Context context, TaskRunner taskRunner)
    {
        if (versionUpdatedFlag == null)
        {
            checkVersion(context, taskRunner);
        }
        return versionUpdatedFlag;
    }

    private static void checkVersion(Context context, TaskRunner taskRunner)
    {
        // Both flags are set to false before the lookup, so even when the package lookup fails and
        // the method returns early, the getters unbox a real value and not null.
        firstRunFlag = false;
        versionUpdatedFlag = false;
        PackageInfo pInfo = null;
        try
        {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLog.logError(CLASS_TAG, stringTable[25], e);
            return;
        }

        // Version name, a space, then version code; for example versionName "2.1" and versionCode
        // 14 give "2.1 14", so a rebuild that changes only the code still counts as a new version.
        String currentVersion = pInfo.versionName + " " + pInfo.versionCode;
        String lastRecordedVersion = PreferenceStore.getInstance().getString(context, stringTable[24], null);
        // First run means no version string has been stored yet.
        firstRunFlag = (lastRecordedVersion == null);
        // A stored string that matches leaves versionUpdatedFlag false. Any other case, including
        // the first run, falls through and marks the version as updated.
        if (lastRecordedVersion != null && currentVersion.equals(lastRecordedVersion))
        {
            return;
        }
        versionUpdatedFlag = true;
        PreferenceStore.getInstance().putString(context, stringTable[26], currentVersion);
    }

    public static String loadStoredKey(Context context)
    {
        // Returns null when nothing is stored under this key.
        return PreferenceStore.getInstance().getString(context, stringTable[37], null);
    }

    public static void storeValue(Context context, String value)
    {
        // The write happens inside the edit, through WriteValueAction, and not directly here.
        PreferenceStore.getInstance().edit(context, new WriteValueAction(value));
    }

    public static boolean isOnMainThread()
    {
        // A thread without a Looper gets null from myLooper, so this returns false on such
        // threads.
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    /**
     * Stays null when there was no main Looper at class load; dispatch then uses the thread pool
     * instead.
     */
    private static final Handler mainHandler;

    public static boolean hasFocusedActivity(Context context)
    {
        Activity activity = findCurrentActivity(context);
        // Needs both a found activity and window focus; a null result from findCurrentActivity
        // gives false.
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Checks the context itself, then one level of ContextWrapper base context. Otherwise it reads
     * a map of records, by reflection, from an object returned by a static no-argument method of a
     * table-named class. It returns the activity of the first record whose boolean state field is
     * false. A null map, no matching record or any reflection failure gives null, and failures are
     * only logged at debug level.
     */
    public static Activity findCurrentActivity(Context context)
    {
        boolean debugging = Apptimize.A;
        if (context instanceof Activity)
        {
            return (Activity)context;
        }
        else if (context instanceof ContextWrapper)
        {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity)
            {
                return (Activity)baseContext;
            }
        }
        try
        {
            // Falls back to reading the activity records via reflection
            Class hostClass = Class.forName(stringTable[9]);
            // invoke(null) works because the method is static, so it needs no receiver.
            Object host = hostClass.getMethod(stringTable[10]).invoke(null);
            Field recordsField = hostClass.getDeclaredField(stringTable[6]);
            // setAccessible lets the read work even when the field is not public.
            recordsField.setAccessible(true);

            Object records = recordsField.get(host);
            if (records == null)
            {
                return null;
            }

            // A value that is not a Map throws ClassCastException, which the last catch logs
            // before null is returned.
            Map recordsMap = (Map) records;
            for (Object record : recordsMap.values())
            {
                Class recordClass = record.getClass();
                Field stateField = recordClass.getDeclaredField(stringTable[5]);
                stateField.setAccessible(true);
                // When several records match, the map's iteration order decides which activity is
                // returned.
                if (!stateField.getBoolean(record))
                {
                    Field activityField = recordClass.getDeclaredField(stringTable[8]);
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
                if (debugging)
                {
                    break;
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            ApptimizeLog.logDebug(CLASS_TAG, stringTable[7], e);
        }
        catch (IllegalAccessException e)
        {
            ApptimizeLog.logDebug(CLASS_TAG, stringTable[2], e);
        }
        catch (InvocationTargetException e)
        {
            ApptimizeLog.logDebug(CLASS_TAG, stringTable[4], e);
        }
        catch (NoSuchFieldException e)
        {
            ApptimizeLog.logDebug(CLASS_TAG, stringTable[3], e);
        }
        catch (NoSuchMethodException e)
        {
            ApptimizeLog.logDebug(CLASS_TAG, stringTable[1], e);
        }
        catch (ClassCastException e)
        {
            ApptimizeLog.logDebug(CLASS_TAG, stringTable[0], e);
        }

        return null;
    }

    /**
     * Null until isDebuggable first runs; it then holds the answer for the rest of the process.
     */
    private static Boolean debuggableCache = null;

    /**
     * Synchronized, so concurrent first calls compute hasRequiredSignature only once and all see
     * the same cached answer.
     */
    public static synchronized boolean isDebuggable(Context context, TaskRunner taskRunner)
    {
        if (debuggableCache == null)
        {
            debuggableCache = hasRequiredSignature(context, taskRunner);
        }
        return debuggableCache;
    }

    private static final Set<String> requiredSubjectParts;
    /**
     * Returns true at once for a build flagged debuggable. Otherwise it parses each signing
     * signature as a certificate of a table-named type. It returns true as soon as the set built
     * from a certificate's subject name contains every string in requiredSubjectParts. A failed
     * package lookup or factory creation returns false. A signature that fails to parse is logged
     * as a warning and skipped.
     */
    private static boolean hasRequiredSignature(Context context, TaskRunner taskRunner)
    {
        boolean debugging = Apptimize.A;
        if ((context.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            return true;
        }

        final PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLog.logError(CLASS_TAG, stringTable[17], e);
            return false;
        }

        CertificateFactory cf = null;
        try
        {
            cf = CertificateFactory.getInstance(stringTable[16]);
        }
        catch (CertificateException e)
        {
            ApptimizeLog.logError(CLASS_TAG, stringTable[15], e);
            return false;
        }

        for (int i = 0; i < packageInfo.signatures.length; ++i)
        {
            final java.security.cert.Certificate certificate;
            try
            {
                final ByteArrayInputStream is =
                        new ByteArrayInputStream(
                                packageInfo.signatures[i].toByteArray());
                // The raw signature bytes are fed through the factory to obtain a certificate
                // object whose subject can be read.
                certificate = cf.generateCertificate(is);
            }
            catch (CertificateException e)
            {
                ApptimizeLog.logWarning(CLASS_TAG, stringTable[14], e);
                if (debugging)
                {
                    break;
                }
                continue;
            }

            X509Certificate x509Certificate = (X509Certificate) certificate;
            final String subjectName = x509Certificate.getSubjectX500Principal().getName();
            final HashSet nameSet = new HashSet(Arrays.asList(subjectName.split("")));
            if (nameSet.containsAll(requiredSubjectParts))
            {
                return true;
            }
            else if ((packageInfo.applicationInfo.flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0 && taskRunner != null)
            {
                // The certificate that did not match is reported as a DEBUG_CERTIFICATE event.
                // This needs a non-null taskRunner.
                taskRunner.getStore().report(EventType.DEBUG_CERTIFICATE,
                        new CertificateEvent(
                                x509Certificate));
            }
            if (debugging)
            {
                break;
            }
        }

        return false;
    }

    /**
     * The name set in the options wins. Otherwise it is the model plus the first six characters of
     * apiKey, so model "Pixel 7" and key "abcdef123" give "Pixel 7 abcdef". An apiKey shorter than
     * six characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getDeviceName(ApptimizeOptions apptimizeOptions, String apiKey)
    {
        if (apptimizeOptions.getDeviceName() != null)
        {
            return apptimizeOptions.getDeviceName();
        }
        return Build.MODEL + " " + apiKey.substring(0, 6);
    }

    /**
     * Builds one flat object: two constant pairs, the OS release, the debug flag passed in and the
     * app version name, all under table keys. JSONObject.put can throw JSONException, which is
     * passed on to the caller.
     */
    public static JSONObject buildDeviceProperties(Context context, boolean debug) throws JSONException
    {
        final JSONObject deviceProperties = new JSONObject();
        deviceProperties.put(stringTable[33], stringTable[30]);
        deviceProperties.put(stringTable[31], stringTable[34]);
        deviceProperties.put(stringTable[36], Build.VERSION.RELEASE);
        deviceProperties.put(stringTable[35], debug);
        deviceProperties.put(stringTable[32], getAppVersionName(context));

        return deviceProperties;
    }

    /**
     * Filled on the first getCpuAbi call and never cleared.
     */
    private static String cpuAbiCache = null;
    public static String getCpuAbi()
    {
        boolean debugging = Apptimize.A;
        if (cpuAbiCache != null)
        {
            return cpuAbiCache;
        }
        // Before Lollipop only the single Build.CPU_ABI value exists. From Lollipop on,
        // SUPPORTED_ABIS lists the ABIs in preference order, so index 0 is the primary one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            cpuAbiCache = Build.CPU_ABI;
            if (!debugging)
            {
                return cpuAbiCache;
            }
        }
        cpuAbiCache = Build.SUPPORTED_ABIS[0];
        return cpuAbiCache;
    }

    /**
     * Accepts an ABI only when it has the required prefix, is not one excluded exact value, and is
     * not matched by isAlternateAbi.
     */
    public static boolean isSupportedAbi()
    {
        final String cpuAbi = getCpuAbi();
        if (!cpuAbi.startsWith(stringTable[28]))
        {
            return false;
        }
        else if (cpuAbi.equals(stringTable[27]))
        {
            return false;
        }
        else
        {
            if (isAlternateAbi())
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    public static boolean hasAbiSuffix()
    {
        // A suffix test on the cached ABI string.
        return getCpuAbi().endsWith(stringTable[29]);
    }

    public static boolean isFlaggedAbi()
    {
        // An exact match against a single table string.
        return getCpuAbi().equals(stringTable[11]);
    }

    /**
     * Below Ice Cream Sandwich it returns an empty string, not null, so callers get a String
     * either way. Otherwise the answer comes from AdIdProvider.
     */
    public static String getSafeDeviceId(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return AdIdProvider.getAdvertisingId(context);
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Compares the app's default process name from the manifest with the name of the process this
     * code runs in. A failed package lookup is logged at info level and returns false.
     */
    public static boolean isMainProcess(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLog.logInfo(CLASS_TAG, stringTable[42]);
        }

        return false;
    }
    
    /**
     * True when any declared activity runs in a process other than the app's default one. A failed
     * lookup also returns true, so an unknown layout is treated as multi-process.
     */
    public static boolean hasOtherProcessActivity(Context context)
    {
        boolean debugging = Apptimize.A;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo ai : activities)
            {
                if (!ai.processName.equals(packageInfo.applicationInfo.processName))
                {
                    return true;
                }
                if (debugging)
                {
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLog.logInfo(CLASS_TAG, stringTable[41]);
            return true;
        }

        return false;
    }

    /**
     * Finds this process by matching its pid in the running-process list. It returns an empty
     * string, after a verbose log, when the list is null or has no match.
     */
    public static String getCurrentProcessName(Context context)
    {
        boolean debugging = Apptimize.A;
        // The service name comes from the table. The cast assumes it names the activity manager
        // service.
        ActivityManager manager = (ActivityManager)context.getSystemService(stringTable[21]);
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        if (procList == null)
        {
            ApptimizeLog.logVerbose(CLASS_TAG, stringTable[20]);
        }
        else
        {
            for (ActivityManager.RunningAppProcessInfo processInfo : procList)
            {
                if (processInfo.pid == android.os.Process.myPid())
                {
                    return processInfo.processName;
                }
                if (debugging)
                {
                    break;
                }
            }
            ApptimizeLog.logVerbose(CLASS_TAG, stringTable[19]);
        }

        return "";
    }

    /**
     * Matches serviceName exactly against each declared service's class name and returns that
     * service's process name. Not found, or a failed lookup, gives an empty string.
     */
    public static String getServiceProcessName(Context context, String serviceName)
    {
        boolean debugging = Apptimize.A;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            // Either one can be null when the package declares no services, so both are checked
            // before the loop.
            if (packageInfo != null && packageInfo.services != null)
            {
                for (ServiceInfo si : packageInfo.services)
                {
                    if (si.name!= null && si.name.equals(serviceName))
                    {
                        return si.processName;
                    }
                    if (debugging)
                    {
                        break;
                    }
                }
            }
            ApptimizeLog.logVerbose(CLASS_TAG, stringTable[38] + serviceName + stringTable[40]);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLog.logInfo(CLASS_TAG, stringTable[39]);
        }

        return "";
    }

    /**
     * Returns a fixed table string in place of a version name when the package lookup fails.
     */
    public static String getAppVersionName(Context context)
    {
        try
        {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLog.logError(CLASS_TAG, stringTable[13], e);
            return stringTable[12];
        }
    }

    /**
     * Upper-cases only the first letter of the manufacturer; for example "samsung" with model
     * "SM-G991B" gives "Samsung SM-G991B". charAt(0) throws on an empty manufacturer string.
     */
    public static String getDeviceDescription()
    {
        String manufacturer = Build.MANUFACTURER;
        char first = manufacturer.charAt(0);
        if (Character.isLowerCase(first))
        {
            manufacturer = Character.toUpperCase(first) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion()
    {
        // The API level as a decimal string, for example 33 gives "33".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity)
    {
        // Needs a non-null activity whose class carries the annotation. isAnnotationPresent only
        // sees annotations kept at runtime.
        return (activity != null &&
                activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class));
    }

    /**
     * Wraps the task in a TaskRunnable. When the main handler exists it posts the runnable to the
     * main thread; otherwise it submits it to ExecutorHolder.pool.
     */
    public static void dispatch(SdkTask task)
    {
        boolean debugging = Apptimize.A;
        Runnable runnable = new TaskRunnable(task);
        if (mainHandler != null)
        {
            mainHandler.post(runnable);
            if (!debugging)
            {
                return;
            }
        }
        ExecutorHolder.pool.submit(runnable);
    }

    /**
     * Filled once by the static initializer; the rest of the class reads it by fixed index.
     */
    private static final String[] stringTable;

    // Decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        // Each character is XORed with a key picked by its position modulo 5. Applying the same
        // keys again restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the shared canonical instance, so equal table strings are the same
        // object.
        return new String(chars).intern();
    }

    static
    {
        // Each entry is passed through decode, and the result goes into stringTable at the same
        // index.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        stringTable = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            stringTable[i] = decode(encoded[i]);
        }

        // Must come after the table loop, because these entries are read from stringTable and
        // would otherwise be null.
        requiredSubjectParts = new HashSet<String>(Arrays.asList(stringTable[45], stringTable[44], stringTable[43]));

        Handler handler = null;
        // handler stays null when there is no main Looper, and mainHandler then stays null too.
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null)
        {
            handler = new Handler(mainLooper);
        }
        mainHandler = handler;
    }
}
