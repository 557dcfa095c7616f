/*
 * Every method returns raw types, so callers get unchecked List, Set or Comparable values and cast
 * them themselves. The class extends IterableHelpers, so its same-named statics hide the inherited
 * ones; that is why each forwarding call names its class.
 */
package ba;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

/**
 * Public facade. Each method passes its arguments unchanged to SingletonListHelpers, MutableCollectionHelpers, IterableHelpers or kotlin's CollectionsKt and
 * returns that result, so behaviour lives there.
 */
public final class CollectionHelpers
        extends IterableHelpers {
    /**
     * With a single argument this overload is chosen over the varargs one, but an Object[]
     * argument goes to the varargs overload and becomes its elements.
     */
    public static List listOf(Object element) {
        return SingletonListHelpers.listOf(element);
    }

    public static List emptyList() {
        // Kotlin's shared read-only empty list; adding to it throws UnsupportedOperationException.
        return CollectionsKt.emptyList();
    }

    public static int getLastIndex(List list) {
        // size - 1, so an empty list gives -1.
        return CollectionsKt.getLastIndex(list);
    }

    public static List listOf(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static List optimizeReadOnlyList(List list) {
        // Zero elements give the empty list, one gives a single-element list, and larger lists
        // come back unchanged.
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    public static void throwIndexOverflow() {
        // Throws ArithmeticException and never returns normally.
        CollectionsKt.throwIndexOverflow();
    }

    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        // A Collection gives its size; any other Iterable gives defaultSize, for example 10,
        // without being walked.
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    public static boolean addAll(Collection collection, Iterable elements) {
        return MutableCollectionHelpers.addAll(collection, elements);
    }

    /**
     * Mask and marker are forwarded as they are, so any handling of default arguments happens in
     * IterableHelpers.joinToWithDefaults, and the same holds for
     * joinToStringWithDefaults below.
     */
    public static Appendable joinToWithDefaults(
            Iterable iterable,
            Appendable appendable,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            Function1 transform,
            int mask, Object marker) {
        return IterableHelpers.joinToWithDefaults(
                iterable,
                appendable,
                separator,
                prefix,
                postfix,
                limit,
                truncated,
                transform,
                mask,
                marker);
    }

    public static String joinToStringWithDefaults(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transform, int mask, Object marker) {
        return IterableHelpers.joinToStringWithDefaults(
                iterable,
                separator,
                prefix,
                postfix,
                limit,
                truncated,
                transform,
                mask,
                marker);
    }

    public static Comparable maxOrNull(Iterable iterable) {
        return IterableHelpers.maxOrNull(iterable);
    }

    public static Object firstOrNull(Iterable iterable) {
        return IterableHelpers.firstOrNull(iterable);
    }

    public static List toList(Iterable iterable) {
        return IterableHelpers.toList(iterable);
    }

    public static Set toSet(Iterable iterable) {
        return IterableHelpers.toSet(iterable);
    }

    public static List plus(Iterable iterable, Iterable other) {
        return IterableHelpers.plus(iterable, other);
    }
}
