/*
 * Shows a titled single-choice list of strings in an AlertDialog and passes the tapped position to
 * a listener supplied by the host. newInstance packs the title and items into the fragment's
 * arguments. onCreateDialog reads them back when the dialog is built, so they come back when the
 * framework recreates the fragment.
 */
package app.superpowers.schedule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tortenix.parentapp.R;

import java.util.ArrayList;

public class ItemListDialog extends DialogFragment {

    public static ItemListDialog newInstance(String title, ArrayList<String> items) {
        ItemListDialog fragment = new ItemListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        ArrayList<String> items = getArguments().getStringArrayList("items");

        // The click listener comes from getParentFragment() when it returns one, otherwise from
        // getActivity(). Either must implement DialogInterface.OnClickListener or the cast throws
        // ClassCastException.
        DialogInterface.OnClickListener callback = (DialogInterface.OnClickListener) getParentFragment();
        if (callback == null) {
            callback = (DialogInterface.OnClickListener) getActivity();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(new ArrayAdapter<>(getActivity(), R.layout.item_spinner, items), -1, callback)
                .create();
    }

}
