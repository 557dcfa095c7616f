package app.dropdown;

import android.app.Activity;

import com.tortenix.common.data.model.Child;
import com.tortenix.parent.view.child.AddEditChildActivity;
import com.tortenix.parentapp.R;

public class EditChildItem extends DropdownEntry {

    private Child child;

    public EditChildItem(Activity activity, Child child) {
        // The title is the edit_x string filled with the child's name. GRAVITY_LEFT puts it on the
        // left like the other child entries.
        super(activity.getString(R.string.edit_x, child.name), R.drawable.ic_dropdown_edit, GRAVITY_LEFT);
        this.child = child;
    }

    @Override
    public void run(Activity activity) {
        AddEditChildActivity.launchEdit(activity, child);
    }

}
