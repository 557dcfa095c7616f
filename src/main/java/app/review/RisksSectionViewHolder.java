/*
 * Holder for a risk-section header. Its layout is static, so bind does nothing.
 */
package app.review;

import android.view.View;

import app.dropdown.DropdownHolder;

public class RisksSectionViewHolder extends DropdownHolder<RisksSectionItem>
{
    public RisksSectionViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(RisksSectionItem dataModel)
    {

    }
}
