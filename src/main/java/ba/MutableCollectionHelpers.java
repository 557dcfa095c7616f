/*
 * Kotlin-style addAll that appends any Iterable to a mutable collection and rejects null arguments
 * up front.
 */
package ba;

import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;

class MutableCollectionHelpers
        extends MutableCollectionHelpersBase {
    /**
     * Returns true if any element was added. A Collection goes through a single addAll call, while
     * other iterables are added one at a time.
     */
    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> elements) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (elements instanceof Collection) {
            // The result is whatever the target collection's own addAll reports.
            return collection.addAll((Collection) elements);
        }
        boolean changed = false;
        for (T element : elements) {
            // add returns false for an element the collection refuses, such as a duplicate in a
            // Set. Adding only existing elements therefore returns false.
            if (collection.add(element)) {
                changed = true;
            }
        }
        return changed;
    }
}
