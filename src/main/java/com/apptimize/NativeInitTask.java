/*
 * Task that calls a static native-init method through reflection. It passes address ranges for
 * libart, its compiler library and a crash-report library, the names of the callback and logger
 * classes and methods, the target SDK version, five Unsafe offsets, a QA-logging flag and the
 * current sampling state. The Integer result is stored in ReflectiveLoader.nativeInitResult for
 * other code to read. Access and invocation failures are sent to the owner's error reporter
 * instead of being thrown. The constructor also bumps a shared counter when tasks are enabled.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends ApptimizeTask {
    final long libArtEnd;
    final boolean enableQALogs;
    final Method initNative;
    final int targetSdkVersion;
    final long libArtCompilerEnd;
    final String callbackClassName;
    final String nativeLoggerClassName;
    final UnsafeOffsets unsafeOffsets;
    private static final String[] strings;
    final ReflectiveLoader owner;
    final String callbackMethodName;
    final String nativeLoggerMethodName;
    final long libArtEndX;
    final long libArtCompilerEndX;
    final long libCrashReportStart;
    final long libArtStart;
    final long libArtCompilerStart;
    final long libCrashReportEnd;

    NativeInitTask(final ReflectiveLoader owner, final Method initNative, final long libArtStart, final long libArtEnd, final long libArtEndX, final long libArtCompilerStart, final long libArtCompilerEnd, final long libArtCompilerEndX, final long libCrashReportStart, final long libCrashReportEnd, final String callbackClassName, final String callbackMethodName, final String nativeLoggerClassName, final String nativeLoggerMethodName, final int targetSdkVersion, final UnsafeOffsets unsafeOffsets, final boolean enableQALogs) {
        super();
        // The counter is read before the fields are set and is written back only when
        // ApptimizeTask.enabled is true; when the flag is off, HookCallback.counter is unchanged,
        // and when it is on, a value of 4 becomes 5.
        int counter = HookCallback.counter;
        this.owner = owner;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtEndX = libArtEndX;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libArtCompilerEndX = libArtCompilerEndX;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
        if (ApptimizeTask.enabled) {
            counter++;
            HookCallback.counter = counter;
        }
    }

    @Override
    public void run() {
        try {
            // The null receiver requires initNative to be static, and the argument order must
            // match its parameter list exactly. The owner's callbackTarget and
            // SamplingState.isTracked() are read when run executes, not when the task is built.
            ReflectiveLoader.nativeInitResult = (Integer)this.initNative.invoke(null, this.libArtStart, this.libArtEnd, this.libArtEndX, this.libArtCompilerStart, this.libArtCompilerEnd, this.libArtCompilerEndX, this.libCrashReportStart, this.libCrashReportEnd, this.callbackClassName, this.callbackMethodName, this.owner.callbackTarget, this.nativeLoggerClassName, this.nativeLoggerMethodName, this.targetSdkVersion, this.unsafeOffsets.objectOffset, this.unsafeOffsets.classOffset, this.unsafeOffsets.methodOffset, this.unsafeOffsets.fieldOffset, this.unsafeOffsets.arrayOffset, this.enableQALogs, SamplingState.isTracked());
        }
        catch (IllegalAccessException ex) {
            this.owner.services.getErrorReporter().logError(ReflectiveLoader.TAG, NativeInitTask.strings[0], DeviceIds.describe(ex));
        }
        catch (InvocationTargetException ex2) {
            // An exception thrown inside the native method arrives here wrapped and is logged with
            // the second message; an IllegalArgumentException from a mismatched argument list is
            // not caught here and leaves run.
            this.owner.services.getErrorReporter().logError(ReflectiveLoader.TAG, NativeInitTask.strings[1], DeviceIds.describe(ex2));
        }
    }

    static {
        // Decodes the obfuscated string constants.
        final String[] decoded = new String[2];
        final String[] encoded = { "", "" };
        // Each character is XOR-ed with a key chosen by its index mod 5, as in the other tasks;
        // for example, index 9 gives 9 % 5 = 4 and key 35.
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            int index = 0;
            while (index < chars.length) {
                final int key;
                switch (index % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 92;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[index] = (char)(chars[index] ^ key);
                index++;
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }
}
