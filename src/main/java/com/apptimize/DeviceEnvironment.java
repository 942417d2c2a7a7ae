package com.apptimize;

import android.os.Build;

/** Facts about the device's OS build. */
final class DeviceEnvironment {
    private DeviceEnvironment() {
    }

    /** True on an engineering or debug build of the OS, or one signed with test keys. */
    static boolean isDeveloperBuild() {
        String tags = Build.TAGS;
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE) || (tags != null && tags.contains("test-keys"));
    }
}
