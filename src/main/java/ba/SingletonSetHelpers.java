/*
 * Wraps Collections.singleton for kotlin-style callers that want a one-element set.
 */
package ba;

import java.util.Collections;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

class SingletonSetHelpers {
    public static final <T> Set<T> setOf(T element) {
        // An immutable one-element set, so add or remove throws UnsupportedOperationException.
        Set set = Collections.singleton(element);
        // Collections.singleton never returns null, so this check never fails; a null element
        // gives {null}.
        Intrinsics.checkNotNullExpressionValue(set, "singleton(element)");
        return set;
    }
}
