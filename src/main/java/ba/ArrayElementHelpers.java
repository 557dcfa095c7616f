/*
 * Array helpers written as static Java methods. Each first checks its receiver with
 * Intrinsics.checkNotNullParameter, which throws on null before any work, then walks the array at
 * most once. Filtering appends to a collection the caller supplies, and the single helpers look
 * only at the array length.
 */
package ba;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.Intrinsics;

class ArrayElementHelpers
        extends JvmArrayHelpers {
    public static <T> List<T> filterNotNull(T[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        // Example: {"a", null, "b"} gives ["a", "b"].
        return filterNotNullTo(array, new ArrayList<>());
    }

    /**
     * Adds only non-null elements, in array order, so the result can be shorter than the array.
     */
    public static final <C extends Collection<? super T>, T> C filterNotNullTo(T[] array, C destination) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        for (T element : array) {
            if (element != null) {
                // Elements are appended to whatever destination already holds. The same
                // destination is returned, so calls can be chained.
                destination.add(element);
            }
        }
        return destination;
    }

    /**
     * Requires exactly one element. An empty array throws NoSuchElementException, and two or more
     * throw IllegalArgumentException.
     */
    public static char single(char[] chars) {
        Intrinsics.checkNotNullParameter(chars, "<this>");
        int length = chars.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        } else if (length == 1) {
             return chars[0];
        } else {
            throw new IllegalArgumentException("Array has more than one element.");
        }
    }

    /**
     * Returns the sole element, or null when the array is empty or holds more than one.
     */
    public static <T> T singleOrNull(T[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        if (array.length == 1) {
             // A one-element array holding null also gives null, so a null result cannot tell that
             // case apart from an empty or crowded array.
             return array[0];
        }
        return null;
    }
}
