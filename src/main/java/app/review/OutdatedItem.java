/*
 * Marker item with no data. It only selects the outdated-review layout and its holder.
 */
package app.review;

import android.view.View;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class OutdatedItem extends DropdownItem
{
    @Override
    public int getLayoutId()
    {
        return R.layout.item_app_review_outdated;
    }

    @Override
    public OutdatedViewHolder createViewHolder(View itemView)
    {
        return new OutdatedViewHolder(itemView);
    }
}
