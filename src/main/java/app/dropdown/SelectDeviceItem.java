/*
 * Right-side entry titled with the device's name, with position 0 and a star when notified.
 * Tapping it tells the shared repository to select that device by id.
 */
package app.dropdown;

import android.app.Activity;

import com.tortenix.common.data.model.Device;
import com.tortenix.parentapp.R;
import app.core.ParentDataRepository;

public class SelectDeviceItem extends DropdownEntry {

    private Device device;

    public SelectDeviceItem(Activity activity, Device device, boolean notified) {
        super(device.name, R.drawable.ic_dropdown_select, GRAVITY_RIGHT, notified, 0);
        this.device = device;
    }

    @Override
    public void run(Activity activity) {
        ParentDataRepository.getInstance().selectDevice(this.device.id);
    }

}
