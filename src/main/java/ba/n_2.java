package ba;

import java.util.Collection;

class n_2
        extends m_2 {
    /**
     * Returns true if any element was added. A Collection goes through a single addAll call, while
     * other iterables are added one at a time.
     */
    public static <T> boolean h(Collection<? super T> collection, Iterable<? extends T> elements) {
        la.i_2.e(collection, "<this>");
        la.i_2.e(elements, "elements");
        if (elements instanceof Collection) {
            return collection.addAll((Collection) elements);
        }
        boolean changed = false;
        for (T element : elements) {
            if (collection.add(element)) {
                changed = true;
            }
        }
        return changed;
    }
}
