/*
 * Stand-in for betterpickers' RadialTimePickerDialogFragment (the served library is built on the old
 * support library). Only the members the app calls; it hands on to the platform's TimePickerDialog.
 */
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class RadialTimePickerDialogFragment extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private String doneText;
    private String cancelText;
    private int hour = -1;
    private int minute = -1;

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public RadialTimePickerDialogFragment setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    public RadialTimePickerDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public RadialTimePickerDialogFragment setStartTime(int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(requireContext(),
                (view, h, m) -> {
                    if (listener != null) {
                        listener.onTimeSet(this, h, m);
                    }
                },
                hour >= 0 ? hour : now.get(Calendar.HOUR_OF_DAY),
                minute >= 0 ? minute : now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(requireContext()));
        if (doneText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, doneText, dialog);
        }
        if (cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        }
        return dialog;
    }
}
