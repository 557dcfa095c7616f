/*
 * Binds an AppItem. It shows the app's name, formats the developer into the by_x string, and has
 * Glide load the icon image into the ImageView.
 */
package app.review;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortenix.parentapp.R;

import app.dropdown.DropdownHolder;

public class AppViewHolder extends DropdownHolder<AppItem>
{
    ImageView icon;
    TextView nameView;
    TextView makerView;

    public AppViewHolder(View itemView)
    {
        super(itemView);
        this.icon = (ImageView) itemView.findViewById(R.id.application_icon);
        this.nameView = (TextView) itemView.findViewById(R.id.application_name);
        this.makerView = (TextView) itemView.findViewById(R.id.application_maker);
    }

    @Override
    public void bind(AppItem dataModel)
    {
        nameView.setText(dataModel.app.name);
        // The developer is formatted into a localized template rather than shown raw.
        makerView.setText(nameView.getContext().getString(R.string.by_x, dataModel.app.developer));

        // Load the app icon with a placeholder shown until it arrives.
        Glide.with(icon.getContext())
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_shield_todo))
                .load(dataModel.app.icon)
                .into(icon);
    }
}
