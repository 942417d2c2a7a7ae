package com.apptimize;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/** The device's identifiers (the SDK's stored device key and the OS build) and small text helpers around them. */
final class DeviceIds {
    private static volatile String id;

    private DeviceIds() {
    }

    /** The SDK's device key, as ProcessNames.loadStoredKey last read or created it (null before that). */
    static String getId() {
        return id;
    }

    static void setId(String deviceId) {
        id = deviceId;
    }

    /** The OS build this device runs now; a stored state made under another build is applied again. */
    static String current() {
        return Build.FINGERPRINT;
    }

    /** The platform part of the user agent. */
    static String get() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }

    static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static String describe(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** The file's text (UTF-8), or null when it is missing or can't be read. */
    static String readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(DataCodec.readAll(in), "UTF-8");
        } catch (IOException e) {
            Logger.warningTaggedWithThrowable(CacheFiles.TAG, file.getPath(), e);
            return null;
        }
    }
}
