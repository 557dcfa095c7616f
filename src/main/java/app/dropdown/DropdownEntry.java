/*
 * Base for tappable dropdown rows. It holds the title, icon, side, notification flag and position
 * that the view holder binds, and it picks the row layout from the side. Each subclass supplies
 * the tap action through run.
 */
package app.dropdown;

import android.app.Activity;
import android.view.View;

import com.tortenix.parentapp.R;

public abstract class DropdownEntry extends DropdownItem {

    /** display gravity RIGHT */
    public static final int GRAVITY_RIGHT = 2;
    /** display gravity LEFT */
    public static final int GRAVITY_LEFT = 0;

    public String title;
    public int iconRes;
    public int side;
    public boolean notified;
    public int position;


    public DropdownEntry(String title, int iconRes, int side) {
        // The short constructor gives an entry with no notification star and position 0.
        this(title, iconRes, side, false, 0);
    }

    public DropdownEntry(String title, int iconRes, int side, boolean notified, int position) {
        this.title = title;
        this.iconRes = iconRes;
        this.side = side;
        this.notified = notified;
        this.position = position;
    }

    @Override
    public int getLayoutId() {
        if (side == GRAVITY_RIGHT) return R.layout.item_dropdown_right;
        else if (side == GRAVITY_LEFT) return R.layout.item_dropdown_left;
        // Any side other than the two constants gives layout id 0.
        return 0;
    }

    @Override
    public DropdownViewHolder createViewHolder(View v) {
        return new DropdownViewHolder(v);
    }

    public abstract void run(Activity activity);

}
