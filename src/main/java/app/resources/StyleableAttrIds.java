package app.resources;

import com.tortenix.parentapp.R;

/**
 * The styleable attribute arrays custom views read (res/values/attrs_lists.xml).
 */
public final class StyleableAttrIds {
    public static final int[] NamesTextView = R.styleable.NamesTextView;

    private StyleableAttrIds() {
    }
}
