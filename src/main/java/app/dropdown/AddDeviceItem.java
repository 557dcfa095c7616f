/*
 * Dropdown entry on the right-hand side that, when tapped, starts the first step of adding a
 * device for the child it was built with.
 */
package app.dropdown;

import android.app.Activity;

import com.tortenix.common.data.model.Child;
import com.tortenix.parent.view.device.AddDeviceStep1Activity;
import com.tortenix.parentapp.R;

public class AddDeviceItem extends DropdownEntry {

    private Child child;

    public AddDeviceItem(Activity activity, Child child) {
        // GRAVITY_RIGHT: device entries use the right-hand layout and icon, unlike child entries.
        super(activity.getString(R.string.add_device), R.drawable.ic_dropdown_add, GRAVITY_RIGHT);
        // Kept so that run can pass the same child on to the device-adding screen.
        this.child = child;
    }

    @Override
    public void run(Activity activity) {
        AddDeviceStep1Activity.launch(activity, child);
    }

}
