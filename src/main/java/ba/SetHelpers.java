package ba;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

class SetHelpers
        extends SingletonSetHelpers {
    public static final <T> Set<T> b() {
        return SetsKt.emptySet();
    }

    /**
     * An empty set maps to the shared b() set, and one element to an immutable singleton. Larger
     * sets are returned as they are.
     */
    public static final <T> Set<T> c(Set<? extends T> set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        int size = set.size();
        if (size == 0) {
            return b();
        } else if (size != 1) {
            return (Set<T>) set;
        } else {
            return SingletonSetHelpers.a(set.iterator().next());
        }
    }
}
