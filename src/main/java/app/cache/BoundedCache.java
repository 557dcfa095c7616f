/*
 * A synchronized string map with a size cap that trims and shortens keys and values before storing
 * them. tryAdd is the only write path and loadAll feeds every pair through it. entries returns a
 * copy, so callers work outside the lock.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** At most maxEntries key/value pairs; keys and values are trimmed and cut to maxValueLength. */
final class BoundedCache {
    private final Map<String, String> entries = new HashMap<>();
    private final int maxEntries;
    private final int maxValueLength;

    BoundedCache(int maxEntries, int maxValueLength) {
        this.maxEntries = maxEntries;
        this.maxValueLength = maxValueLength;
    }

    synchronized Map<String, String> entries() {
        return new HashMap<>(entries);
    }

    // stops at the limit, like tryAdd
    synchronized void loadAll(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            tryAdd(entry.getKey(), entry.getValue());
        }
    }

    /** False when the key already holds this value, or when the cache is full and the key is new. */
    synchronized boolean tryAdd(String key, String value) {
        // Keys are cut to maxValueLength too, so different keys can land on one entry: with 5, "
        // abcdefg" and "abcdeXY" both become "abcde".
        key = truncate(key, maxValueLength);
        value = truncate(value, maxValueLength);
        boolean known = entries.containsKey(key);
        // A known key accepts any different value, null included, even when the cache is full. A
        // new key needs a non-null value and a free slot.
        if (key == null || (known ? Objects.equals(value, entries.get(key)) : value == null || entries.size() >= maxEntries)) {
            return false;
        }
        entries.put(key, value);
        return true;
    }

    static String truncate(String text, int maxLength) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
