/*
 * Data-less item that heads a group of risks. ReviewFragment fills its children with RiskItems.
 */
package app.review;

import android.view.View;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class RisksSectionItem extends DropdownItem
{
    @Override
    public int getLayoutId()
    {
        return R.layout.item_app_review_risks_section;
    }

    @Override
    public RisksSectionViewHolder createViewHolder(View itemView)
    {
        return new RisksSectionViewHolder(itemView);
    }
}
