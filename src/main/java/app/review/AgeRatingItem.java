/*
 * List item holding a danger level, an age and a label-visibility flag. It supplies the age-rating
 * layout and builds an AgeRatingViewHolder to show it.
 */
package app.review;

import android.view.View;

import com.tortenix.parent.data.model.AppOfConcernSmall;
import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class AgeRatingItem extends DropdownItem
{
    public AppOfConcernSmall.DangerLevel dangerLevel;
    public long age;
    /**
     * Read by AgeRatingViewHolder.bind to show or hide the label view.
     */
    public boolean labelVisible;

    public AgeRatingItem(AppOfConcernSmall.DangerLevel dangerLevel, long age, boolean labelVisible)
    {
        this.dangerLevel = dangerLevel;
        this.age = age;
        this.labelVisible = labelVisible;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.item_app_review_age_rating;
    }

    @Override
    public AgeRatingViewHolder createViewHolder(View itemView)
    {
        return new AgeRatingViewHolder(itemView);
    }
}
