/*
 * Shows a full-screen, transparent dialog whose list of dropdown items comes from the hosting
 * MainActivity. onCreateDialog builds the bare window. onCreateView inflates the list, pads it
 * below the status bar on Lollipop and later, adds dividers and starts a drop-down animation.
 * onActivityCreated then fills the list through an adapter, once the host activity can be reached.
 * A tap outside the list, or any pause of the fragment, dismisses it.
 */
package app.dropdown;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

/**
 * Full-screen dropdown dialog listing the items supplied by {@link MainActivity}.
 */

public class DropdownFragment extends DialogFragment {


    public static DropdownFragment newInstance() {
        return new DropdownFragment();
    }

    private int statusBarHeight() {
        // Looks up the platform's status bar height dimension by name. If the resource is missing,
        // the identifier is 0, so the method returns 0 and no top padding is added.
        int identifier = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return this.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty layout that fills its parent serves as the dialog's initial content view.
        View view = new RelativeLayout(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or the call throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // transparent, undimmed window filling the screen and drawing the system bar backgrounds
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the view returned by onCreateView, so this recycler view already has its
        // layout manager and divider decoration.
        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);

        // The cast assumes getActivity() is a MainActivity. Any other host type throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) getActivity();
        ArrayList<DropdownItem> dropdownItems = mainActivity.getDropdownItems();

        DropdownAdapter adapter = new DropdownAdapter();
        adapter.setItems(dropdownItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropdown, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the top padding is replaced, with the status bar height, so the list starts
            // below the status bar. The left, right and bottom paddings are kept.
            view.setPadding(view.getPaddingLeft(), statusBarHeight(), view.getPaddingRight(), view.getPaddingBottom());
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(inflater.getContext(), R.drawable.border_divider));

        // tapping outside the list closes the dropdown
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The list starts at zero height, pivoted at its top edge, and scales up to full height,
        // so it appears to drop down.
        recyclerView.setScaleY(0);
        recyclerView.setPivotY(0);
        recyclerView.animate().scaleY(1).start();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause closes the dropdown whenever the screen leaves the foreground. The
        // state-loss variant avoids the exception a plain dismiss can throw after the state has
        // been saved.
        dismissAllowingStateLoss();
    }


    /**
     * Draws the given drawable as a horizontal divider under each visible child. The divider spans
     * the parent's width minus its left and right padding.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

        private Drawable divider;

        public DividerDecoration(Context context, int res) {
            divider = ContextCompat.getDrawable(context, res);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // For a child ending at 200 px with a 4 px bottom margin and a 2 px drawable, the
                // divider covers 204 to 206.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

    }

}
