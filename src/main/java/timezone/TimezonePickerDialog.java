/*
 * Single-choice dialog listing time-zone display names from TimezoneHelper in the order of its id
 * list, so a row position maps back to an id through getTimezoneAt. selectTimezone stores the
 * index of a given id as the preselected row. The tapped position goes to the hosting activity,
 * which must implement DialogInterface.OnClickListener or the cast throws.
 */
package timezone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tortenix.parentapp.R;

import java.util.ArrayList;

import app.core.TimezoneHelper;

public class TimezonePickerDialog extends DialogFragment {

    public static String getTimezoneAt(int position) {
        TimezoneHelper helper = new TimezoneHelper();
        // Position must lie within the id list, and a new helper is built on each call.
        return helper.getTimezoneIds().get(position);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A value of -1, which is also what indexOf gives for an unknown id, leaves no row
        // checked.
        int selected = -1;
        if (getArguments() != null && getArguments().containsKey("selected")) {
            selected = getArguments().getInt("selected");
        }

        TimezoneHelper helper = new TimezoneHelper();

        ArrayList<String> list = new ArrayList<>();
        for (String id : helper.getTimezoneIds()) {
            list.add( helper.getTimezoneNames().get(id) );
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_timezone)
                .setSingleChoiceItems(new ArrayAdapter<>(getActivity(), R.layout.item_spinner, list), selected, (DialogInterface.OnClickListener) getActivity())
                .create();
    }

    public TimezonePickerDialog selectTimezone(String timezone) {
        Bundle arguments = new Bundle();

        TimezoneHelper helper = new TimezoneHelper();
        arguments.putInt(
                "selected",
                helper.getTimezoneIds().indexOf(timezone)
        );

        // Replaces any earlier arguments, so call it before the dialog is shown.
        setArguments(arguments);

        return this;
    }

}
