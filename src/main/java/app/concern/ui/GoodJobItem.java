/*
 * A placeholder entry with no data of its own. A section holds it when no app falls into that
 * section, and GoodJobViewHolder draws it.
 */
package app.concern.ui;

import android.view.View;

import app.dropdown.DropdownItem;

import com.tortenix.parentapp.R;

public class GoodJobItem extends DropdownItem {
   public GoodJobViewHolder createViewHolder(View view) {
      return new GoodJobViewHolder(view);
   }

   public int getLayoutId() {
      return R.layout.item_apps_of_concern_good_job;
   }
}
