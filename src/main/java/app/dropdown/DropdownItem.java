/*
 * An abstract row: each subclass names its layout and builds the holder that shows it.
 */
package app.dropdown;

import android.view.View;

import java.util.ArrayList;

/**
 * One row of a {@link DropdownAdapter} list. Its children are shown right after it.
 */
public abstract class DropdownItem {

    /**
     * Read only when the adapter's items are set.
     */
    public ArrayList<DropdownItem> children = new ArrayList<>();

    /** The layout inflated for this row; it is also the row's view type. */
    public abstract int getLayoutId();

    public abstract DropdownHolder<? extends DropdownItem> createViewHolder(View itemView);
}
