/*
 * A plain Fragment, not a dialog window: the title and message come from the arguments bundle, so
 * they survive recreation. OK reports to a Listener set by the host; the fragment never removes
 * itself.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortenix.parentapp.R;

/**
 * Explains the import button's timer. The host places it in its info container; OK tells the
 * listener to take it away.
 */
public class AboutTimerDialog extends Fragment {
    private static final String EXTRA_TITLE = "title";
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String EXTRA_MESSAGE = "message";

    public interface Listener {
        void onInfoDismissed();
    }

    /**
     * Not kept across recreation; until it is set again, OK does nothing.
     */
    private Listener listener;

    public static AboutTimerDialog newInstance(String title, String message) {
        AboutTimerDialog dialog = new AboutTimerDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments; a missing title or message leaves that
        // view empty.
        View view = inflater.inflate(R.layout.fragment_about_timer, container, false);
        ((TextView) view.findViewById(R.id.about_timer_title)).setText(getArguments().getString(EXTRA_TITLE));
        ((TextView) view.findViewById(R.id.about_timer_message)).setText(getArguments().getString(EXTRA_MESSAGE));
        view.findViewById(R.id.about_timer_ok).setOnClickListener(v -> {
            // The listener is checked at click time, so one set after the view exists still works.
            if (listener != null) listener.onInfoDismissed();
        });
        return view;
    }
}
