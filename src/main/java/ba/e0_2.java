package ba;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

class e0_2
        extends d0_2 {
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
            return d0_2.a(set.iterator().next());
        }
    }
}
