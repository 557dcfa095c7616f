/*
 * Stand-in for betterpickers' date picker dialog (the served library is built on the old support
 * library). Only the members the app calls; it hands on to the platform's DatePickerDialog and
 * reports the date to the hosting activity when it is a DatePickerDialogHandler.
 */
package com.codetroopers.betterpickers.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    public interface DatePickerDialogHandler {
        /** monthOfYear is 0-based. */
        void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth);
    }

    int reference;
    int styleResId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new DatePickerDialog(requireContext(), styleResId, (view, year, month, day) -> {
            // Only the activity hears of the date, unlike the library, which also tells a target
            // fragment that is a handler.
            if (getActivity() instanceof DatePickerDialogHandler) {
                ((DatePickerDialogHandler) getActivity()).onDialogDateSet(reference, year, month, day);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }
}
