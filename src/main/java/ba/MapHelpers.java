/*
 * Public entry point for map helpers: maps built from the project's Pair go through
 * PairMapHelpers, and everything else goes straight to MapsKt.
 */
package ba;

import java.util.Map;
import app.support.Pair;
import kotlin.collections.MapsKt;

/**
 * Public facade forwarding each call unchanged to kotlin's MapsKt or PairMapHelpers.
 */
public final class MapHelpers
        extends MapHelpersBase {
    public static int mapCapacity(int count) {
        // A HashMap capacity large enough to hold count entries without resizing.
        return MapsKt.mapCapacity(count);
    }

    public static Map emptyMap() {
        return MapsKt.emptyMap();
    }

    public static Map mapOf(Pair... pairs) {
        return PairMapHelpers.mapOf(pairs);
    }

    public static Map toMap(Iterable iterable) {
        return PairMapHelpers.toMap(iterable);
    }

    public static Map toMutableMap(Map map) {
        return MapsKt.toMutableMap(map);
    }

    public static Map optimizeReadOnlyMap(Map map) {
        // Empty maps become kotlin's shared empty map and one-entry maps become a singleton map;
        // larger maps come back as they are.
        return MapsKt.optimizeReadOnlyMap(map);
    }
}
