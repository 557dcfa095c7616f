/*
 * Draws a section header with its title and icon, and sets full span so the header crosses every
 * column of the staggered grid. The cast of the layout params assumes the parent RecyclerView uses
 * a StaggeredGridLayoutManager, as the fragment sets up.
 */
package app.concern.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.dropdown.DropdownHolder;

import com.tortenix.parentapp.R;

public class SectionViewHolder extends DropdownHolder<SectionItem> {
   View container;
   ImageView iconView;
   TextView titleText;

   public SectionViewHolder(View itemView) {
      super(itemView);
      this.titleText = (TextView)itemView.findViewById(R.id.section_text);
      this.iconView = (ImageView)itemView.findViewById(R.id.section_icon);
      this.container = itemView.findViewById(R.id.section_container);
      ((StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams()).setFullSpan(true);
   }

   /**
    * Only the title and icon are set here; the section's children are not drawn by this holder.
    */
   public void bind(SectionItem item) {
      this.titleText.setText(item.title);
      this.iconView.setImageResource(item.iconRes);
   }
}
