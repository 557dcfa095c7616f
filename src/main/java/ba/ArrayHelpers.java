/*
 * The public face of the array helpers: it inherits from ArrayElementHelpers and redeclares each
 * helper with raw types, so callers get a plain List or Object and cast it themselves.
 */
package ba;

import java.util.List;

/**
 * Public entry point. Each method forwards unchanged to the JvmArrayHelpers or ArrayElementHelpers implementation.
 */
public final class ArrayHelpers
        extends ArrayElementHelpers {
    public static List asList(Object[] array) {
        return JvmArrayHelpers.asList(array);
    }

    /**
     * Mask bits 2, 4 and 8 select default values for destinationOffset, startIndex and endIndex.
     * Marker is not read.
     */
    public static Object[] copyIntoWithDefaults(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex,
            int mask, Object marker) {
        return JvmArrayHelpers.copyIntoWithDefaults(array, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static void fill(Object[] array, Object element, int fromIndex, int toIndex) {
        JvmArrayHelpers.fill(array, element, fromIndex, toIndex);
    }

    public static void fillWithDefaults(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        JvmArrayHelpers.fillWithDefaults(array, element, fromIndex, toIndex, mask, marker);
    }

    public static List filterNotNull(Object[] array) {
        // The class name is required. filterNotNull, single and singleOrNull here hide the
        // inherited versions, so an unqualified call would call itself forever.
        return ArrayElementHelpers.filterNotNull(array);
    }

    public static char single(char[] chars) {
        return ArrayElementHelpers.single(chars);
    }

    public static Object singleOrNull(Object[] array) {
        return ArrayElementHelpers.singleOrNull(array);
    }
}
