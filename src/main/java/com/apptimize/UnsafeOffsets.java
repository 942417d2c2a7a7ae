package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

// Field offsets (sun.misc.Unsafe) of Object, Class, Method and Field, and the array base offset, handed to native code.
final class UnsafeOffsets {
    final long objectOffset;
    final long classOffset;
    final long methodOffset;
    final long fieldOffset;
    final long arrayOffset;

    UnsafeOffsets() throws ReflectiveOperationException {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Method fieldOffsetOf = unsafeClass.getMethod("objectFieldOffset", Field.class);
        objectOffset = firstFieldOffset(unsafe, fieldOffsetOf, Object.class);
        classOffset = firstFieldOffset(unsafe, fieldOffsetOf, Class.class);
        methodOffset = firstFieldOffset(unsafe, fieldOffsetOf, Method.class.getSuperclass());
        fieldOffset = firstFieldOffset(unsafe, fieldOffsetOf, Field.class);
        arrayOffset = ((Number) unsafeClass.getMethod("arrayBaseOffset", Class.class).invoke(unsafe, Object[].class)).longValue();
    }

    // Offset of the first instance field that cls declares, or -1 when it declares none.
    private static long firstFieldOffset(Object unsafe, Method fieldOffsetOf, Class<?> cls) throws ReflectiveOperationException {
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                return ((Number) fieldOffsetOf.invoke(unsafe, field)).longValue();
            }
        }
        return -1;
    }
}
