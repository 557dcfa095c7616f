package ba;

import java.util.Map;
import app.support.Pair;
import kotlin.collections.MapsKt;

/**
 * Public facade forwarding each call unchanged to kotlin's MapsKt or PairMapHelpers.
 */
public final class MapHelpers
        extends MapHelpersBase {
    public static int a(int count) {
        return MapsKt.mapCapacity(count);
    }

    public static Map d() {
        return MapsKt.emptyMap();
    }

    public static Map e(Pair... pairs) {
        return PairMapHelpers.e(pairs);
    }

    public static Map i(Iterable iterable) {
        return PairMapHelpers.i(iterable);
    }

    public static Map k(Map map) {
        return MapsKt.toMutableMap(map);
    }

    public static Map m(Map map) {
        return MapsKt.optimizeReadOnlyMap(map);
    }
}
