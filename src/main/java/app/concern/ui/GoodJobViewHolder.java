/*
 * Holds the static placeholder row and sets full span on its layout params so the row stretches
 * across every grid column. bind has nothing to fill.
 */
package app.concern.ui;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.dropdown.DropdownHolder;

public class GoodJobViewHolder extends DropdownHolder<GoodJobItem> {
   public GoodJobViewHolder(View itemView) {
      super(itemView);
      ((StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams()).setFullSpan(true);
   }

   public void bind(GoodJobItem item) {
   }
}
