/*
 * Left-side entry titled with the child's name, with position 1 and a star when notified. Tapping
 * it asks the shared repository to select that child by id.
 */
package app.dropdown;

import android.app.Activity;

import com.tortenix.common.data.model.Child;
import com.tortenix.parentapp.R;
import app.core.ParentDataRepository;

public class SelectChildItem extends DropdownEntry {

    private Child child;

    public SelectChildItem(Activity activity, Child child, boolean notified) {
        super(child.name, R.drawable.ic_dropdown_select, GRAVITY_LEFT, notified, 1);
        this.child = child;
    }

    @Override
    public void run(Activity activity) {
        ParentDataRepository.getInstance().selectChild(this.child.id);
    }

}
