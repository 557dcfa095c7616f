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
    public static List a(Object element) {
        return SingletonListHelpers.a(element);
    }

    public static List b() {
        return CollectionsKt.emptyList();
    }

    public static int c(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static List d(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static List e(List list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    public static void f() {
        CollectionsKt.throwIndexOverflow();
    }

    public static int g(Iterable iterable, int value) {
        return CollectionsKt.collectionSizeOrDefault(iterable, value);
    }

    public static boolean h(Collection collection, Iterable elements) {
        return MutableCollectionHelpers.h(collection, elements);
    }

    /**
     * Mask and marker are forwarded as they are, so any handling of default arguments happens in
     * IterableHelpers.j, and the same holds for l below.
     */
    public static Appendable j(
            Iterable iterable,
            Appendable appendable,
            CharSequence first,
            CharSequence second,
            CharSequence third,
            int count,
            CharSequence fourth,
            Function1 function,
            int mask, Object marker) {
        return IterableHelpers.j(
                iterable,
                appendable,
                first,
                second,
                third,
                count,
                fourth,
                function,
                mask,
                marker);
    }

    public static String l(Iterable iterable, CharSequence first, CharSequence second, CharSequence third, int count,
            CharSequence fourth, Function1 function, int mask, Object marker) {
        return IterableHelpers.l(
                iterable,
                first,
                second,
                third,
                count,
                fourth,
                function,
                mask,
                marker);
    }

    public static Comparable m(Iterable iterable) {
        return IterableHelpers.m(iterable);
    }

    public static Object n(Iterable iterable) {
        return IterableHelpers.n(iterable);
    }

    public static List q(Iterable iterable) {
        return IterableHelpers.q(iterable);
    }

    public static Set t(Iterable iterable) {
        return IterableHelpers.t(iterable);
    }

    public static List u(Iterable iterable, Iterable other) {
        return IterableHelpers.u(iterable, other);
    }
}
