/*
 * Shows the independent-review notice with the item's developer name formatted into it.
 */
package app.review;

import android.view.View;
import android.widget.TextView;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownHolder;

public class DeveloperNoticeViewHolder extends DropdownHolder<DeveloperNoticeItem>
{
    TextView noticeText;

    public DeveloperNoticeViewHolder(View itemView) {
        super(itemView);
        // The root view itself is the TextView. The cast fails if the layout's root is any other
        // view type.
        this.noticeText = (TextView) itemView;
    }

    @Override
    public void bind(DeveloperNoticeItem dataModel)
    {
        noticeText.setText(noticeText.getContext().getString(R.string.this_is_an_independent_review_we_are_not_affiliated_with_x, dataModel.developer));
    }
}
