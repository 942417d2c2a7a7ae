/*
 * Builds a map of OS, device, locale, screen and app package facts on the first call. It caches
 * the map in a static field and returns that same unmodifiable map from then on. The method is
 * synchronized, so concurrent first calls build the map only once.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The device and app facts used as system attributes for targeting; collected once per process. */
final class DeviceInfo {
    private static Map<String, Object> collected;

    private DeviceInfo() {
    }

    static synchronized Map<String, Object> collect(Context context) {
        // Once the map is cached, later calls ignore their context argument, even a different one.
        if (collected != null) {
            return collected;
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("locale", Locale.getDefault().toString());
        info.put("library_version", ContextConfig.LIBRARY_VERSION);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.put("screen_width", metrics.widthPixels);
        info.put("screen_height", metrics.heightPixels);
        // If the package lookup fails, the failure is logged and the map simply lacks the two app
        // version entries.
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("app_version", pkg.versionName);
            info.put("app_version_code", pkg.versionCode);
        } catch (Exception e) {
            Logger.warningWithThrowable(DeviceInfo.class.getSimpleName(), "no package info", e);
        }
        // Wrapping the map makes it read-only for every caller that shares it.
        collected = Collections.unmodifiableMap(info);
        return collected;
    }
}
