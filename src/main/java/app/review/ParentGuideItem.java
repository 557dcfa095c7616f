/*
 * List item pairing a parent guide's title with its url. It is added as a child of the
 * related-links section.
 */
package app.review;

import android.view.View;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class ParentGuideItem extends DropdownItem
{
    public String title;
    /**
     * Not displayed. It is read when the guide row is tapped.
     */
    public String url;

    public ParentGuideItem(String title, String url)
    {
        this.title = title;
        this.url = url;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.item_app_review_parent_guide;
    }

    @Override
    public ParentGuideViewHolder createViewHolder(View itemView)
    {
        return new ParentGuideViewHolder(itemView);
    }
}
