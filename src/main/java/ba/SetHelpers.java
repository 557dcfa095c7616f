/*
 * Set helpers over kotlin's SetsKt that shrink small read-only sets to the shared empty set or to
 * a singleton made by the inherited setOf.
 */
package ba;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

class SetHelpers
        extends SingletonSetHelpers {
    public static final <T> Set<T> emptySet() {
        return SetsKt.emptySet();
    }

    /**
     * An empty set maps to the shared emptySet(), and one element to an immutable singleton. Larger
     * sets are returned as they are.
     */
    public static final <T> Set<T> optimizeReadOnlySet(Set<? extends T> set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        int size = set.size();
        if (size == 0) {
            return emptySet();
        } else if (size != 1) {
            // The same object is returned without a copy, so later changes to the set show
            // through.
            return (Set<T>) set;
        } else {
            // For example, {x} becomes setOf(x), which refuses changes.
            return SingletonSetHelpers.setOf(set.iterator().next());
        }
    }
}
