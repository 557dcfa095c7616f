/*
 * Kotlin-style array helpers built on java.util.Arrays and System.arraycopy: a list view of an
 * array, a range copy into another array and a range fill. The copy and the fill each have a
 * variant whose set mask bits swap arguments for their defaults. Null receivers are rejected by
 * Intrinsics checks before any element is touched.
 */
package ba;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

class JvmArrayHelpers
        extends ArrayHelpersBase {
    public static <T> List<T> asList(T[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Arrays.asList gives a fixed-size list backed by the array: set writes through to the
        // array, while add and remove throw UnsupportedOperationException.
        List list = Arrays.asList(array);
        Intrinsics.checkNotNullExpressionValue(list, "asList(this)");
        return list;
    }

    /**
     * A negative count (endIndex below startIndex) also makes arraycopy throw. When source and
     * destination are the same array, overlapping ranges are copied as if through a temporary
     * copy.
     */
    public static final <T> T[] copyInto(T[] array, T[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // Copies endIndex - startIndex elements. For example, start 2 and end 5 copy 3 elements
        // into destination from destinationOffset onward. Out-of-range indices make arraycopy
        // throw.
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
        // Returning destination lets the caller use the filled array at once.
        return destination;
    }

    // set bits of mask select the default value of the matching argument
    public static Object[] copyIntoWithDefaults(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex,
            int mask, Object marker) {
        // Example: mask 10 sets bits 2 and 8, so the copy runs from startIndex to array.length
        // into destination from index 0.
        return copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex,
                (mask & 8) != 0 ? array.length : endIndex);
    }

    public static <T> void fill(T[] array, T element, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Fills the range from fromIndex up to but not including toIndex. Arrays.fill throws if
        // fromIndex > toIndex or either index is out of range.
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    // set bits of mask select the default value of the matching argument
    public static void fillWithDefaults(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        // Mask 6 sets both defaults and fills the whole array.
        ArrayHelpers.fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }
}
