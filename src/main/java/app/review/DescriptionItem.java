/*
 * List item holding a section title and an HTML body text. It supplies the description layout and
 * builds a DescriptionViewHolder.
 */
package app.review;

import android.view.View;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class DescriptionItem extends DropdownItem {
    public String title;
    /**
     * Parsed as HTML by the holder, so markup and links in it are rendered.
     */
    public String text;

    public DescriptionItem(String title, String text)
    {
        this.title = title;
        this.text = text;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_app_review_desciption_section;
    }

    @Override
    public DescriptionViewHolder createViewHolder(View itemView) {
        return new DescriptionViewHolder(itemView);
    }
}
