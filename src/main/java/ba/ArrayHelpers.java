package ba;

import java.util.List;

/**
 * Public entry point. Each method forwards unchanged to the JvmArrayHelpers or ArrayElementHelpers implementation.
 */
public final class ArrayHelpers
        extends ArrayElementHelpers {
    public static List a(Object[] array) {
        return JvmArrayHelpers.a(array);
    }

    /**
     * Mask bits 2, 4 and 8 select default values for destinationOffset, startIndex and endIndex.
     * Marker is not read.
     */
    public static Object[] c(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex,
            int mask, Object marker) {
        return JvmArrayHelpers.c(array, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static void d(Object[] array, Object element, int fromIndex, int toIndex) {
        JvmArrayHelpers.d(array, element, fromIndex, toIndex);
    }

    public static void e(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        JvmArrayHelpers.e(array, element, fromIndex, toIndex, mask, marker);
    }

    public static List f(Object[] array) {
        return ArrayElementHelpers.f(array);
    }

    public static char h(char[] chars) {
        return ArrayElementHelpers.h(chars);
    }

    public static Object i(Object[] array) {
        return ArrayElementHelpers.i(array);
    }
}
