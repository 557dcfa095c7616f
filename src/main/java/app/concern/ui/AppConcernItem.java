/*
 * Wraps one app-of-concern record as a list entry. The dropdown adapter draws it with the app row
 * layout and an AppConcernViewHolder.
 */
package app.concern.ui;

import android.view.View;

import app.dropdown.DropdownItem;

import com.tortenix.parent.data.model.AppOfConcernSmall;
import com.tortenix.parentapp.R;

public class AppConcernItem extends DropdownItem {
   /**
    * The view holder reads this for the app's name and icon, and for the bundle or package id it
    * loads on a tap.
    */
   AppOfConcernSmall appOfConcern;

   public AppConcernItem(AppOfConcernSmall appOfConcern) {
      this.appOfConcern = appOfConcern;
   }

   public AppConcernViewHolder createViewHolder(View view) {
      return new AppConcernViewHolder(view);
   }

   public int getLayoutId() {
      return R.layout.item_apps_of_concern_app;
   }
}
