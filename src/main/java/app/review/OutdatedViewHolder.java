/*
 * Holder for the outdated notice. The layout is static, so bind sets nothing.
 */
package app.review;

import android.view.View;

import app.dropdown.DropdownHolder;

public class OutdatedViewHolder extends DropdownHolder<OutdatedItem>
{
    public OutdatedViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(OutdatedItem dataModel)
    {

    }
}
