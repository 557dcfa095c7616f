/*
 * Right-side entry titled from the edit_x string with the device's name. Tapping it starts the
 * device edit screen for the stored child and device.
 */
package app.dropdown;

import android.app.Activity;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.view.device.EditDeviceActivity;
import com.tortenix.parentapp.R;

public class EditDeviceItem extends DropdownEntry {

    private Child child;
    private Device device;

    public EditDeviceItem(Activity activity, Child child, Device device) {
        super(activity.getString(R.string.edit_x, device.name), R.drawable.ic_dropdown_edit, GRAVITY_RIGHT);
        this.child = child;
        this.device = device;
    }

    @Override
    public void run(Activity activity) {
        activity.startActivity(EditDeviceActivity.newIntent(activity, child, device));
    }

}
