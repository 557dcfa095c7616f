/*
 * Wraps Collections.singletonList for kotlin-style callers that want a one-element list.
 */
package ba;

import java.util.Collections;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

class SingletonListHelpers {
    public static <T> List<T> listOf(T element) {
        // An immutable fixed one-element list. Any change throws UnsupportedOperationException.
        List list = Collections.singletonList(element);
        // Collections.singletonList never returns null, so this check never fails; a null element
        // is allowed.
        Intrinsics.checkNotNullExpressionValue(list, "singletonList(element)");
        return list;
    }
}
