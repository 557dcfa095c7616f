package ba;

import java.util.List;

/**
 * Public entry point. Each method forwards unchanged to the d_2 or e_2 implementation.
 */
public final class a_2
        extends e_2 {
    public static List a(Object[] array) {
        return d_2.a(array);
    }

    /**
     * Mask bits 2, 4 and 8 select default values for destinationOffset, startIndex and endIndex.
     * Marker is not read.
     */
    public static Object[] c(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex,
            int mask, Object marker) {
        return d_2.c(array, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static void d(Object[] array, Object element, int fromIndex, int toIndex) {
        d_2.d(array, element, fromIndex, toIndex);
    }

    public static void e(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        d_2.e(array, element, fromIndex, toIndex, mask, marker);
    }

    public static List f(Object[] array) {
        return e_2.f(array);
    }

    public static char h(char[] chars) {
        return e_2.h(chars);
    }

    public static Object i(Object[] array) {
        return e_2.i(array);
    }
}
