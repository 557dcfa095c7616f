/*
 * Stand-in for betterpickers' DatePickerBuilder (the served library is built on the old support
 * library). Only the members the app calls; it shows a DatePickerDialogFragment.
 */
package com.codetroopers.betterpickers.datepicker;

import androidx.fragment.app.FragmentManager;

public class DatePickerBuilder {

    private FragmentManager manager;
    private int styleResId;

    public DatePickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public DatePickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    /**
     * This shows at once, without the library's check, which logs an error and shows nothing when
     * setFragmentManager or setStyleResId was not called.
     */
    public void show() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.styleResId = styleResId;
        fragment.show(manager, "date_dialog");
    }
}
