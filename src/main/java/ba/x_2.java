package ba;

import java.util.Map;

/**
 * Public facade forwarding each call unchanged to z_2 or a0_2.
 */
public final class x_2
        extends c0_2 {
    public static int a(int count) {
        return z_2.a(count);
    }

    public static Map d() {
        return a0_2.d();
    }

    public static Map e(aa.l_2... pairs) {
        return a0_2.e(pairs);
    }

    public static Map i(Iterable iterable) {
        return a0_2.i(iterable);
    }

    public static Map k(Map map) {
        return a0_2.k(map);
    }

    public static Map m(Map map) {
        return a0_2.m(map);
    }
}
