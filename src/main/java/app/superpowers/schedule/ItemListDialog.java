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

    /**
     * Title and items go into the argument Bundle under "title" and "items", the keys
     * onCreateDialog reads back.
     */
    public static ItemListDialog newInstance(String title, ArrayList<String> items) {
        ItemListDialog fragment = new ItemListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("items", items);
        fragment.f2(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = V().getString("title");
        ArrayList<String> items = V().getStringArrayList("items");

        // The click listener comes from l0() when it returns one, otherwise from Q(). Either must
        // implement DialogInterface.OnClickListener or the cast throws ClassCastException.
        DialogInterface.OnClickListener callback = (DialogInterface.OnClickListener) l0();
        if (callback == null) {
            callback = (DialogInterface.OnClickListener) Q();
        }

        return new AlertDialog.Builder(Q())
                .i(title)
                .setSingleChoiceItems(new ArrayAdapter<>(Q(), R.layout.item_spinner, items), -1, callback)
                .a();
    }

}
