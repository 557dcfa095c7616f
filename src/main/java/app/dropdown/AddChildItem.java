package app.dropdown;

import android.app.Activity;

import com.tortenix.parent.view.child.AddEditChildActivity;
import com.tortenix.parentapp.R;

public class AddChildItem extends DropdownEntry {

    public AddChildItem(Activity activity) {
        // GRAVITY_LEFT: this entry uses the left layout with its icon on the left.
        super(activity.getString(R.string.add_child), R.drawable.ic_dropdown_add, GRAVITY_LEFT);
    }

    @Override
    public void run(Activity activity) {
        AddEditChildActivity.launch(activity);
    }

}
