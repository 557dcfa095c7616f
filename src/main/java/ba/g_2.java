package ba;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

/**
 * Public facade. Each method passes its arguments unchanged to h_2, n_2, q_2 or kotlin's CollectionsKt and
 * returns that result, so behaviour lives there.
 */
public final class g_2
        extends q_2 {
    public static List a(Object element) {
        return h_2.a(element);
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
        return n_2.h(collection, elements);
    }

    /**
     * Mask and marker are forwarded as they are, so any handling of default arguments happens in
     * q_2.j, and the same holds for l below.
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
        return q_2.j(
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
        return q_2.l(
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
        return q_2.m(iterable);
    }

    public static Object n(Iterable iterable) {
        return q_2.n(iterable);
    }

    public static List q(Iterable iterable) {
        return q_2.q(iterable);
    }

    public static Set t(Iterable iterable) {
        return q_2.t(iterable);
    }

    public static List u(Iterable iterable, Iterable other) {
        return q_2.u(iterable, other);
    }
}
