/*
 * Shows one app's name and icon in a row. When the row is tapped, it asks the shared repository to
 * load the details for that app's bundle or package id.
 */
package app.concern.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ParentDataRepository;
import app.dropdown.DropdownHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortenix.parentapp.R;

public class AppConcernViewHolder extends DropdownHolder<AppConcernItem> {
   ImageView iconView;
   TextView nameText;

   public AppConcernViewHolder(View itemView) {
      super(itemView);
      this.nameText = (TextView)itemView.findViewById(R.id.application_name);
      this.iconView = (ImageView)itemView.findViewById(R.id.application_icon);
      // The listener is set once per holder and calls getItem() only when tapped, not when the
      // holder is built, so a recycled holder loads whichever item was bound to it last.
      itemView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
            ParentDataRepository.getInstance().loadAppOfConcern(getItem().appOfConcern.bundleOrPackage);
         }
      });
   }

   public void bind(AppConcernItem item) {
      this.nameText.setText(item.appOfConcern.name);
      // The shield placeholder shows until Glide has loaded the app's icon into the same
      // ImageView.
      Glide.with(this.iconView.getContext()).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_shield_todo)).load(item.appOfConcern.icon).into(this.iconView);
   }
}
