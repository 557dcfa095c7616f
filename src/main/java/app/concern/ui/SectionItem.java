/*
 * Header entry for one danger-level section. It carries the title text and icon resource that
 * SectionViewHolder shows, and the fragment adds the section's rows to its children.
 */
package app.concern.ui;

import android.view.View;

import app.dropdown.DropdownItem;

import com.tortenix.parentapp.R;

public class SectionItem extends DropdownItem {
   public int iconRes;
   public String title;

   public SectionItem(String title, int iconRes) {
      this.title = title;
      this.iconRes = iconRes;
   }

   public SectionViewHolder createViewHolder(View view) {
      return new SectionViewHolder(view);
   }

   public int getLayoutId() {
      return R.layout.item_apps_of_concern_section;
   }
}
