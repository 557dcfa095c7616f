/*
 * Flattens a tree of items into one list of rows and uses each row's layout id as its view type.
 * The first row of a type creates the holder used for every row of that type, and each bind hands
 * the holder its row.
 */
package app.dropdown;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of {@link DropdownItem}s, each followed by its children.
 */
public class DropdownAdapter extends RecyclerView.Adapter<DropdownHolder<DropdownItem>> {

    private final List<DropdownItem> rows = new ArrayList<>();

    public void setItems(ArrayList<? extends DropdownItem> items) {
        rows.clear();
        if (items != null) addAll(items);
        notifyDataSetChanged();
    }

    private void addAll(List<? extends DropdownItem> items) {
        for (DropdownItem item : items) {
            rows.add(item);
            // Depth first, parent before children: A with children B (which holds D) and C gives
            // rows A, B, D, C.
            addAll(item.children);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getLayoutId();
    }

    @SuppressWarnings("unchecked")
    @Override
    public DropdownHolder<DropdownItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id, so it is inflated directly. If no row has that layout, the call
        // throws IllegalStateException.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (DropdownItem row : rows) {
            if (row.getLayoutId() == viewType) {
                return (DropdownHolder<DropdownItem>) row.createViewHolder(view);
            }
        }
        throw new IllegalStateException("no item for layout " + viewType);
    }

    @Override
    public void onBindViewHolder(DropdownHolder<DropdownItem> holder, int position) {
        holder.setItem(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
