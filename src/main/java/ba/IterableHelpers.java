/*
 * Static forwards to kotlin's CollectionsKt for joining, max, first element, list and set copies,
 * and concatenation. The two joining methods first swap every argument whose mask bit is set for
 * kotlin's default, then make a single call.
 */
package ba;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Iterable helpers behind the CollectionHelpers facade, on kotlin's CollectionsKt. */
class IterableHelpers {
    // each set bit of mask stands for an argument left out, which then takes kotlin's default
    static Appendable joinToWithDefaults(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // Bit 1 is never tested because the buffer has no default. For example, mask 6 joins with
        // separator ", " and an empty prefix, and the other four arguments are passed through; a
        // limit of -1 means no limit.
        return CollectionsKt.joinTo(iterable, buffer, (mask & 2) != 0 ? ", " : separator, (mask & 4) != 0 ? "" : prefix,
                (mask & 8) != 0 ? "" : postfix, (mask & 16) != 0 ? -1 : limit, (mask & 32) != 0 ? "..." : truncated,
                (mask & 64) != 0 ? null : transform);
    }

    // as joinToWithDefaults, without the buffer argument, so the bits move down by one
    static String joinToStringWithDefaults(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transform, int mask, Object marker) {
        // Mask 1 replaces only the separator. Mask 63 uses every default and gives kotlin's plain
        // comma-separated text of each element.
        return CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    /**
     * Null for an empty iterable; the elements must be Comparable to one another.
     */
    static Comparable maxOrNull(Iterable iterable) {
        return CollectionsKt.maxOrNull((Iterable<Comparable>) iterable);
    }

    static Object firstOrNull(Iterable iterable) {
        // Null both when the iterable is empty and when its first element is null.
        return CollectionsKt.firstOrNull(iterable);
    }

    static List toList(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    static Set toSet(Iterable iterable) {
        // Duplicates are dropped and the first-seen order is kept.
        return CollectionsKt.toSet(iterable);
    }

    static List plus(Iterable iterable, Iterable other) {
        // A new list holding all of iterable's elements followed by other's.
        return CollectionsKt.plus(iterable, other);
    }
}
