/*
 * A view holder that remembers its bound item; the adapter in the same package sets it on each
 * bind.
 */
package app.dropdown;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for one kind of {@link DropdownItem}; getItem() is the item bound last.
 */
public abstract class DropdownHolder<T extends DropdownItem> extends RecyclerView.ViewHolder {

    private T item;

    public DropdownHolder(View itemView) {
        super(itemView);
    }

    public T getItem() {
        return item;
    }

    void setItem(T item) {
        // Stored before bind, so getItem inside bind already returns the new item.
        this.item = item;
        bind(item);
    }

    public abstract void bind(T item);
}
