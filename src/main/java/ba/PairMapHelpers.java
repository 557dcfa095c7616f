/*
 * Builds read-only maps from the project's Pair type; mapOf funnels into toMap.
 */
package ba;

import app.support.Pair;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

/** Maps built from the project's own Pair (kotlin's mapOf and toMap take kotlin.Pair). */
class PairMapHelpers {
    static Map mapOf(Pair... pairs) {
        return toMap(Arrays.asList(pairs));
    }

    // keeps the order of the pairs; a later pair with the same key wins
    static Map toMap(Iterable<Pair> pairs) {
        Map map = new LinkedHashMap();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        // Zero pairs give kotlin's empty map and one pair a singleton map. For example,
        // (a,1),(b,2),(a,3) give {a=3, b=2}, because putting an existing key keeps its first
        // position.
        return MapsKt.optimizeReadOnlyMap(map);
    }
}
