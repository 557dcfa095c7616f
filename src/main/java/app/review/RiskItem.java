/*
 * List item for one risk score. highRisk picks red or yellow styling in RiskViewHolder.
 */
package app.review;

import android.view.View;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownItem;

public class RiskItem extends DropdownItem
{
    public String title;
    public int score;
    /**
     * True for ratings built from the red list, false for the yellow list.
     */
    public boolean highRisk;

    public RiskItem(String title, int score, boolean highRisk)
    {
        this.title = title;
        this.score = score;
        this.highRisk = highRisk;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.item_app_review_risk;
    }

    @Override
    public RiskViewHolder createViewHolder(View itemView)
    {
        return new RiskViewHolder(itemView);
    }
}
