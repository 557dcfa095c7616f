/*
 * List item carrying a developer name for the independent-review notice. It builds a
 * DeveloperNoticeViewHolder to show it.
 */
package app.review;

import android.view.View;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class DeveloperNoticeItem extends DropdownItem
{
    /**
     * Formatted into the notice sentence by DeveloperNoticeViewHolder.
     */
    String developer;

    @Override
    public int getLayoutId()
    {
        return R.layout.item_app_review_independent_notice;
    }

    public DeveloperNoticeItem(String developer)
    {
        this.developer = developer;
    }

    @Override
    public DeveloperNoticeViewHolder createViewHolder(View itemView)
    {
        return new DeveloperNoticeViewHolder(itemView);
    }
}
