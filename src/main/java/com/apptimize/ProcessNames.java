/*
 * Gathers device, package and process facts for the SDK and runs small platform chores such as
 * clipboard reads, traffic tagging and task dispatch. A static string table is decoded once in the
 * static initializer, and code throughout indexes it by position for preference keys, log
 * messages, JSON keys and reflective names. Several results are cached in static fields on first
 * use: the first-run and upgrade flags (computed together by checkVersion), the debuggable flag
 * and the CPU ABI. Each NameNotFoundException from a package query is logged and mapped to a
 * fallback value instead of being thrown. Tasks go to a main-looper Handler when one exists and to
 * an executor otherwise.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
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

public class ProcessNames {
    public static final String TAG = ProcessNames.class.getSimpleName();

    /**
     * Three table entries that must all appear among the pieces of a signing certificate's subject
     * name for computeDebuggable to return true.
     */
    private static final Set<String> requiredNames;
    /**
     * Boxed so that null can mean "not yet computed". checkVersion fills this and upgraded
     * together.
     */
    private static Boolean firstRun;
    private static Boolean upgraded;
    /**
     * Filled once under the class lock by isDebuggable, and a cached false is kept as well.
     */
    private static Boolean debuggable;
    /**
     * Filled lazily by getCpuAbi and reused for the life of the process.
     */
    private static String cpuAbi;
    /**
     * Null when no main looper existed at class load. dispatch then falls back to the executor.
     */
    private static final Handler mainHandler;
    /**
     * Decoded table read by fixed index everywhere in this class, so entry i of encoded must stay
     * at position i.
     */
    static final String[] strings;

    static {
        final String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""};
        // Decoding runs before the rest of the initializer, because requiredNames below reads
        // entries 51 to 53.
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }

        try {
            firstRun = null;
            upgraded = null;
            // Depends on the decode loop above having already filled strings.
            requiredNames = new HashSet<>(Arrays.asList(strings[52], strings[51], strings[53]));
            // The main looper is checked first, so the Handler is built only when one exists.
            mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
            debuggable = null;
            cpuAbi = null;
        } catch (ClassCastException e) {
            throw e;
        }
    }

    // Reverses the XOR applied to the string table, cycling through a five-value key.
    private static String decode(final String encoded) {
        // XOR is its own inverse, so the same per-position key that encoded a character restores
        // it. For example, index 7 gives 7 % 5 = 2, so key 26, and index 10 wraps to key 9.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    @SuppressWarnings("unchecked")
    public static String loadStoredKey(final Context context, final AppContext appContext) {
        // Preferences are read through the application context, not the passed one, so the store
        // does not hold on to an Activity.
        final Context applicationContext = context.getApplicationContext();

        // A mutable holder that ReferenceListener receives. Whatever value ret holds after
        // applyEdit is what DeviceIds.setId gets and what this method returns.
        final AtomicReference<String> ret = new AtomicReference<>(null);
        try {
            ret.set(PreferenceStore.getInstance().getString(applicationContext, strings[36], null));

            // The edit path runs only when nothing is stored under the key yet.
            if (ret.get() == null) {
                PreferenceStore.getInstance().applyEdit(applicationContext, new ReferenceListener(ret));
            }
        } catch (ClassCastException e) {
            throw e;
        }
        DeviceIds.setId(ret.get());
        return ret.get();
    }

    public static boolean isFirstRun(final Context context, final AppContext appContext) {
        try {
            // A call to either isFirstRun or isUpgraded fills both flags, so the second call finds
            // them already set.
            if (firstRun == null) {
                checkVersion(context, appContext);
            }
        } catch (ClassCastException e) {
            throw e;
        }

        return firstRun;
    }

    public static boolean isUpgraded(final Context context, final AppContext appContext) {
        try {
            if (upgraded == null) {
                checkVersion(context, appContext);
            }
        } catch (ClassCastException e) {
            throw e;
        }

        return upgraded;
    }

    private static void checkVersion(final Context context, final AppContext appContext) {
        // Both flags are reset to false first, so a failed package lookup still leaves non-null
        // values for the callers to unbox.
        firstRun = false;
        upgraded = false;

        final PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, strings[6], e);
            return;
        }

        // The stored form joins name and code with a space. For example, versionName "2.1" with
        // versionCode 21 becomes "2.1 21".
        final String version = packageInfo.versionName + " " + packageInfo.versionCode;
        final String storedVersion = PreferenceStore.getInstance().getString(context, strings[7], null);

        // First run means nothing was stored before.
        firstRun = storedVersion == null;

        // A first run also counts as an upgrade. A stored "2.0 20" against a current "2.1 21" sets
        // upgraded as well, while an equal string leaves both flags false.
        if (storedVersion == null || !version.equals(storedVersion)) {
            upgraded = true;
            // The version is written only when nothing was stored or the stored string differs.
            PreferenceStore.getInstance().putString(context, strings[8], version);
        }
    }

    public static String getStoredVersion(final Context context) {
        // Returns null when nothing is stored under this key.
        return PreferenceStore.getInstance().getString(context, strings[20], null);
    }

    public static void storeUserId(final Context context, final String userId) {
        // The actual write is done by StoreFileListener inside the preference store's edit.
        PreferenceStore.getInstance().applyEdit(context, new StoreFileListener(userId));
    }

    public static boolean isMainThread() {
        try {
            // A thread with no looper gets null from myLooper, so it is not treated as the main
            // thread.
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean isActivityFocused(final Context context) {
        final Activity activity = findActivity(context);
        try {
            // Returns false when no activity can be found for the context.
            return activity != null && activity.hasWindowFocus();
        } catch (ClassCastException e) {
            throw e;
        }
    }

    // Falls back to reflection over the hidden activity records of the running process.
    @SuppressWarnings("unchecked")
    public static Activity findActivity(final Context context) {
        try {
            // The context itself is checked first, then exactly one level of base context. Deeper
            // wrapper chains fall through to the reflective search.
            if (context instanceof Activity) {
                return (Activity) context;
            }

            if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();

                if (baseContext instanceof Activity) {
                    return (Activity) baseContext;
                }
            }

            // The reflective search is attempted only while the runtime is initialized. Otherwise
            // the result is null.
            if (!ApptimizeRuntime.isInitialized()) {
                return null;
            }

            try {
                // A class named by the table is loaded, a static no-argument method on it supplies
                // an instance, and a private field of that instance is opened with setAccessible.
                final Class<?> activityThreadClass = Class.forName(strings[44]);

                final Object activityThread = activityThreadClass.getMethod(strings[48]).invoke(null);
                final Field activitiesField = activityThreadClass.getDeclaredField(strings[45]);
                activitiesField.setAccessible(true);

                final Object object = activitiesField.get(activityThread);

                if (object == null) {
                    return null;
                }

                // The field's value is treated as a Map whose values are per-activity records.
                final Collection<?> activities = ((Map) object).values();

                // The first record whose boolean field reads false supplies the activity, so the
                // result depends on the map's iteration order.
                for (Object activityRecord : activities) {
                    final Class<?> activityRecordClass = activityRecord.getClass();
                    final Field pausedField = activityRecordClass.getDeclaredField(strings[41]);
                    pausedField.setAccessible(true);

                    if (!pausedField.getBoolean(activityRecord)) {
                        final Field activityField = activityRecordClass.getDeclaredField(strings[50]);
                        activityField.setAccessible(true);

                        return (Activity) activityField.get(activityRecord);
                    }
                }
            } catch (ClassNotFoundException e) {
                // Each failure kind logs its own table message and falls through to the null
                // return below.
                Logger.errorScopedWithThrowable(TAG, strings[49], e);
            } catch (IllegalAccessException e) {
                Logger.errorScopedWithThrowable(TAG, strings[42], e);
            } catch (InvocationTargetException e) {
                Logger.errorScopedWithThrowable(TAG, strings[43], e);
            } catch (NoSuchFieldException e) {
                Logger.errorScopedWithThrowable(TAG, strings[39], e);
            } catch (NoSuchMethodException e) {
                Logger.errorScopedWithThrowable(TAG, strings[38], e);
            } catch (ClassCastException e) {
                Logger.errorScopedWithThrowable(TAG, strings[47], e);
            } catch (NullPointerException e) {
                Logger.errorScopedWithThrowable(TAG, strings[46], e);
            } catch (Exception e) {
                Logger.errorScopedWithThrowable(TAG, strings[40], e);
            } finally {
                // Runs after every pass through the reflective block, including a successful
                // return, so each such lookup ends with a runtime shutdown.
                ApptimizeRuntime.shutdown();
            }

            return null;
        } catch (Throwable t) {
            // Any throwable that escapes, including one from shutdown, is rethrown unchanged
            // without being wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls compute the value once.
     */
    public static synchronized boolean isDebuggable(final Context context, final AppContext appContext) {
        try {
            if (debuggable == null) {
                debuggable = computeDebuggable(context, appContext);
            }
        } catch (ClassCastException e) {
            throw e;
        }

        return debuggable;
    }

    private static boolean computeDebuggable(final Context context, final AppContext appContext) {
        // The manifest debuggable flag settles the answer without reading certificates.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        final PackageInfo packageInfo;
        try {
            // Signatures must be requested explicitly, or packageInfo.signatures is not filled.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warningTaggedWithThrowable(TAG, strings[34], e);
            return false;
        }

        final CertificateFactory certificateFactory;
        try {
            // The certificate type name comes from the table.
            certificateFactory = CertificateFactory.getInstance(strings[33]);
        } catch (CertificateException e) {
            Logger.warningTaggedWithThrowable(TAG, strings[35], e);
            return false;
        }

        // Each signature is parsed as an X.509 certificate from its raw bytes. The first one whose
        // subject pieces contain every required name yields true.
        for (Signature signature : packageInfo.signatures) {
            try {
                final X509Certificate x509Certificate =
                        (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));

                // The subject's distinguished name is split with the given separator, and the
                // pieces are collected into a set for the containsAll test.
                final Set<String> current = new HashSet<>(Arrays.asList(x509Certificate.getSubjectX500Principal()
                        .getName().split("")));

                if (current.containsAll(requiredNames)) {
                    return true;
                }

                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && appContext != null) {
                    appContext.getErrorReporter().recordEvent(ErrorCode.DEBUG_CERTIFICATE, new CertificateInfo(x509Certificate));
                }
            } catch (CertificateException e) {
                // An unparsable certificate is logged, and the loop goes on to the next signature.
                Logger.warningWithThrowable(TAG, strings[32], e);
            }
        }

        // Reached when no signature matched.
        return false;
    }

    public static String resolveDeviceName(final ApptimizeOptions apptimizeOptions, final String deviceId) {
        try {
            // An explicit device name in the options takes precedence.
            if (apptimizeOptions.getDeviceName() != null) {
                return apptimizeOptions.getDeviceName();
            }
        } catch (ClassCastException e) {
            throw e;
        }

        // The fallback is the model plus the first six characters of the id. For example, "Pixel
        // 7" with id "a1b2c3d4" gives "Pixel 7 a1b2c3". The id must be at least six characters
        // long, or substring throws.
        return Build.MODEL + " " + deviceId.substring(0, 6);
    }

    public static JSONObject buildDeviceInfo(final Context context,
                                             final boolean testDevice) throws JSONException {
        // Keys and two fixed values come from the table. The app version may be the fallback from
        // getAppVersion.
        final JSONObject jsonObject = new JSONObject();

        jsonObject.put(strings[17], strings[13]);
        jsonObject.put(strings[18], strings[19]);
        jsonObject.put(strings[15], Build.VERSION.RELEASE);
        jsonObject.put(strings[14], testDevice);
        jsonObject.put(strings[16], getAppVersion(context));

        return jsonObject;
    }

    public static String getCpuAbi() {
        try {
            if (cpuAbi != null) {
                return cpuAbi;
            }

            // Before Lollipop only the single CPU_ABI field exists. From then on, the first entry
            // of SUPPORTED_ABIS is the device's preferred ABI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cpuAbi = Build.CPU_ABI;
            } else {
                cpuAbi = Build.SUPPORTED_ABIS[0];
            }
        } catch (ClassCastException e) {
            throw e;
        }

        return cpuAbi;
    }

    public static boolean isCompatibilityAbi() {
        try {
            // Returns true only when the ABI has the table prefix, is not the one excluded exact
            // value, and is not an emulated ABI.
            final String abi = getCpuAbi();

            if (!abi.startsWith(strings[22])) {
                return false;
            }

            if (abi.equals(strings[21])) {
                return false;
            }

            if (isEmulatedAbi()) {
                return false;
            }

            return true;
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean isEmulatedAbi() {
        final String abi = getCpuAbi();
        try {
            // An exact match on one value or a match on a prefix counts as emulated.
            return abi.equals(strings[24]) || abi.startsWith(strings[23]);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean hasAbiSuffix() {
        // Tests the cached ABI for a suffix from the table.
        return getCpuAbi().endsWith(strings[37]);
    }

    public static boolean isAbiMatch() {
        // Requires an exact, case-sensitive match with the table entry.
        return getCpuAbi().equals(strings[31]);
    }

    private static ClipData readClipboard(final Context context) {
        // On the main thread the clipboard is read directly. From any other thread the read is
        // handed to a ClipboardThread and the caller blocks until it finishes.
        if (isMainThread()) {
            try {
                final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(strings[30]);

                if (clipboardManager == null) {
                    Logger.warningTagged(TAG, strings[29]);
                    return null;
                }

                return clipboardManager.getPrimaryClip();
            } catch (SecurityException e) {
                // A SecurityException is logged and the method returns null. A
                // NullPointerException also returns null, but without logging.
                Logger.warningTagged(TAG, strings[27]);
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            final AtomicReference<ClipData> clipDataReference = new AtomicReference<>(null);
            final Thread thread = new ClipboardThread(context, clipDataReference);
            thread.start();

            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.infoTagged(TAG, strings[28]);
                // The interrupt flag is restored so that callers further up still see the
                // interruption.
                Thread.currentThread().interrupt();
                return null;
            }

            // Holds whatever ClipboardThread stored, or null if it stored nothing.
            return clipDataReference.get();
        }
    }

    public static String readClipboardText(final Context context) {
        try {
            final ClipData clipData = readClipboard(context);

            if (clipData == null || clipData.getItemCount() == 0) {
                Logger.verboseTagged(TAG, strings[5]);
                return null;
            }

            // Only the first clip item is used, and a non-text item gives null.
            final CharSequence clipDataText = clipData.getItemAt(0).getText();

            if (clipDataText == null) {
                return null;
            }

            return clipDataText.toString();
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean isMainProcess(final Context context) {
        try {
            // Compares the manifest's application process name with the running process name. An
            // unmatched current name comes back as "", which makes the comparison false.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo.processName.equals(ProcessNames.getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorTagged(TAG, strings[25]);
            return false;
        }
    }

    public static boolean hasNonMainActivity(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            // Returns true as soon as any declared activity runs in a process other than the
            // application's default one.
            for (ActivityInfo ai : packageInfo.activities) {
                if (!ai.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }

            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorTagged(TAG, strings[12]);
            // A failed lookup answers true rather than false.
            return true;
        }
    }

    public static String getCurrentProcessName(final Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(strings[2]);

        // The running processes are matched by pid against this process.
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        try {
            if (processes == null) {
                Logger.warningTagged(TAG, strings[4]);
                // Both a null list and no pid match yield "", after a warning.
                return "";
            }
        } catch (ClassCastException e) {
            throw e;
        }

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            try {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            } catch (ClassCastException e) {
                throw e;
            }
        }

        Logger.warningTagged(TAG, strings[3]);
        return "";
    }

    public static String getServiceProcessName(final Context context, final String classNameToFind) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);

            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo service : packageInfo.services) {
                    // Service names are matched exactly against the given class name, and the
                    // first match's process name is returned.
                    if (service.name != null && service.name.equals(classNameToFind)) {
                        return service.processName;
                    }
                }
            }

            // The warning wraps the searched class name between two table fragments, and "" is
            // returned.
            Logger.warningTagged(TAG, strings[11] + classNameToFind + strings[9]);
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorTagged(TAG, strings[10]);
            return "";
        }
    }

    public static String getAppVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, strings[1], e);
            // A table entry is returned in place of the versionName when the lookup fails.
            return strings[0];
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;

        try {
            // Only the first letter is capitalized. For example, "samsung" becomes "Samsung",
            // giving "Samsung SM-G991B". An empty manufacturer string would make charAt throw.
            if (Character.isLowerCase(manufacturer.charAt(0))) {
                manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
            }
        } catch (ClassCastException e) {
            throw e;
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(final Activity activity) {
        try {
            // Checks the annotation on the activity's runtime class and returns false for a null
            // activity.
            return activity != null && activity.getClass()
                    .isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static void dispatch(final ApptimizeTask task) {
        // The task is wrapped once, and the same runnable goes to the main handler if it exists,
        // otherwise to the executor.
        final Runnable apptimizeTaskRunnable = new TaskRunnable(task);

        try {
            if (mainHandler != null) {
                mainHandler.post(apptimizeTaskRunnable);
                return;
            }
        } catch (ClassCastException e) {
            throw e;
        }

        ExecutorLane.executor.submit(apptimizeTaskRunnable);
    }

    public static File getLogFile() {
        // Disk writes are allowed only while the File is built, and the original policy is
        // restored in finally even if building it throws.
        final StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();

        try {
            return new File(Environment.getExternalStorageDirectory(), strings[26]);
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public static File getBaseDirectory() {
        // The external storage root is returned without the StrictMode relaxation that getLogFile
        // applies.
        return Environment.getExternalStorageDirectory();
    }

    public static void tagThreadForTraffic() {
        // The long thread id is narrowed to an int, which can wrap very large ids into negative
        // values.
        int threadId = (int) Thread.currentThread().getId();

        // Move the tag out of the range -256..-1
        do {
            try {
                if (threadId < -256 || threadId > -1) {
                    break;
                }
            } catch (ClassCastException e) {
                throw e;
            }

            // Steps of 100 push a value out of the range. For example, -256 goes to -156, then
            // -56, then 44, and 44 becomes the tag.
            threadId += 100;
        } while (true);

        TrafficStats.setThreadStatsTag(threadId);
    }

    public static String join(final Collection<String> collection,
                              final String delimiter) {
        final StringBuilder stringBuilder = new StringBuilder();

        final Iterator<String> iterator = collection.iterator();

        while (iterator.hasNext()) {
            stringBuilder.append(iterator.next());

            // The delimiter goes only between elements. For example, ["a","b","c"] with "," gives
            // "a,b,c", and an empty collection gives "".
            if (!iterator.hasNext()) {
                break;
            }

            stringBuilder.append(delimiter);
        }

        return stringBuilder.toString();
    }

    public static Date toDate(final Long l) {
        // The timestamp is wrapped in a TimestampDate with a null second argument.
        return new TimestampDate(l, null);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast to T lets a checked throwable leave without being declared. The
        // RuntimeException return type exists only so callers can write throw sneakyThrow(t).
        throw (T) t;
    }
}
