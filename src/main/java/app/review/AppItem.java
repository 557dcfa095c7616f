/*
 * List item wrapping the AppOfConcernLarge that heads a review. It supplies the icon layout and
 * builds an AppViewHolder.
 */
package app.review;

import android.view.View;

import com.tortenix.parent.data.model.AppOfConcernLarge;
import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class AppItem extends DropdownItem
{
    public AppOfConcernLarge app;

    public AppItem(AppOfConcernLarge app)
    {
        this.app = app;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.item_app_review_icon;
    }

    @Override
    public AppViewHolder createViewHolder(View itemView)
    {
        return new AppViewHolder(itemView);
    }
}
