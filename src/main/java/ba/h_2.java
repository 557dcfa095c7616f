package ba;

import java.util.Collections;
import java.util.List;

class h_2 {
    public static <T> List<T> a(T element) {
        // An immutable fixed one-element list. Any change throws UnsupportedOperationException.
        List list = Collections.singletonList(element);
        la.i_2.d(list, "singletonList(element)");
        return list;
    }
}
