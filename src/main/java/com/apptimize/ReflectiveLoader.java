/*
 * Loads the native hooking library. init then reads this process's memory map to find where the
 * ART runtime, its compiler and that library lie. It passes those bounds, the callback and logger
 * names, the target SDK level, the offsets and a flag to a NativeInitTask, which it runs at once.
 */
package com.apptimize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

// Loads the native hooking library and starts it through its init method (NativeInitTask).
class ReflectiveLoader {
    static final String TAG = ReflectiveLoader.class.getSimpleName();
    private static final String LIBRARY = "methodhooks";
    static volatile Integer nativeInitResult;
    final AppContext services;
    // Native threads find the callback class through this loader.
    final ClassLoader callbackTarget = HookCallback.class.getClassLoader();

    ReflectiveLoader(AppContext services) {
        this.services = services;
    }

    static boolean loadLibrary() {
        try {
            System.loadLibrary(LIBRARY);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logger.warning(TAG, String.valueOf(e));
        } catch (SecurityException e) {
            Logger.warning(TAG, String.valueOf(e));
        }
        // Both kinds of load error are logged and reported as false; neither is rethrown.
        return false;
    }

    void init(int targetSdkVersion) {
        Method initNative = null;
        // Keeps the last native method that getDeclaredMethods returns; nativeInit is the native
        // method declared here.
        for (Method m : ReflectiveLoader.class.getDeclaredMethods()) {
            if (Modifier.isNative(m.getModifiers())) {
                initNative = m;
            }
        }
        try {
            long[] art = range("libart.so");
            long[] compiler = range("libart-compiler.so");
            long[] own = range(System.mapLibraryName(LIBRARY));
            new NativeInitTask(this, initNative, art[0], art[1], art[2], compiler[0], compiler[1], compiler[2], own[0], own[1],
                    HookCallback.class.getName(), "onHook", Logger.class.getName(), "info", targetSdkVersion, new UnsafeOffsets(), Flags.enabled).run();
        } catch (ReflectiveOperationException e) {
            // A reflective failure inside the try is logged, and init then returns normally.
            Logger.errorWithThrowable(TAG, String.valueOf(e), e);
        }
    }

    // {start, end, end of the executable part} of a loaded library, from this process's memory map; zeros when it is not mapped.
    private static long[] range(String library) {
        long[] r = new long[3];
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line; (line = in.readLine()) != null; ) {
                // A maps line holds the address range, permissions, offset, device, inode and
                // path. A line without a path has fewer than six fields and is skipped.
                String[] f = line.trim().split("\\s+");
                // The leading slash keeps "libart.so" from matching a path such as /x/mylibart.so.
                if (f.length < 6 || !f[5].endsWith("/" + library)) {
                    continue;
                }
                String[] bounds = f[0].split("-");
                // For example, "7f10a000-7f10c000 r-xp ..." gives start 0x7f10a000 and end
                // 0x7f10c000. The hex is read as unsigned so that high 64-bit addresses parse.
                long start = Long.parseUnsignedLong(bounds[0], 16);
                long end = Long.parseUnsignedLong(bounds[1], 16);
                // Zero means no start has been found yet, so the first match sets the start and
                // later matches keep the lowest.
                r[0] = r[0] == 0 ? start : Math.min(r[0], start);
                r[1] = Math.max(r[1], end);
                // Only mappings whose permissions include 'x' raise the executable end; the
                // example r-xp line makes it 0x7f10c000.
                if (f[1].indexOf('x') >= 0) {
                    r[2] = Math.max(r[2], end);
                }
            }
        } catch (IOException e) {
            Logger.warning(TAG, String.valueOf(e));
        }
        return r;
    }

    private static native int nativeInit(long libArtStart, long libArtEnd, long libArtEndX, long compilerStart, long compilerEnd, long compilerEndX,
            long crashStart, long crashEnd, String callbackClass, String callbackMethod, Object callbackTarget, String loggerClass, String loggerMethod,
            int targetSdkVersion, long objectOffset, long classOffset, long methodOffset, long fieldOffset, long arrayOffset, boolean qaLogs, boolean sampled);
}
