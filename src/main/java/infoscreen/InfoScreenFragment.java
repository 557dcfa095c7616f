/*
 * A server's info screen over a list. The title and InfoScreen travel in the arguments bundle. The
 * body's links become DeviceActionEvents passed to the listener. The back bar shows only when the
 * screen allows going back, and it reports a close. The listener is looked up at click time and is
 * lost on recreation until it is set again.
 */
package infoscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parentapp.R;

import app.query.UrlQueryParams;
import events.DeviceActionEvent;

/**
 * A server's text info screen laid over a Safer Text list: a title, the body with its links, and
 * a back bar when the screen allows going back. Links go to the listener as device actions;
 * the back bar tells the listener to close it (the list then reloads with back_button_tapped).
 */
public class InfoScreenFragment extends Fragment {
    private static final String EXTRA_TITLE = "title";
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String EXTRA_INFO = "extra_info";

    public interface InfoScreenListener {
        void onInfoClosed();

        void onPermissionResult(DeviceActionEvent deviceAction);
    }

    /**
     * Null until setListener; clicks made before then are dropped.
     */
    private InfoScreenListener listener;

    public static InfoScreenFragment newInstance(String title, InfoScreen info) {
        InfoScreenFragment fragment = new InfoScreenFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putParcelable(EXTRA_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(InfoScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_screen, container, false);
        // Relies on newInstance having set the arguments.
        String title = getArguments().getString(EXTRA_TITLE);
        InfoScreen info = getArguments().getParcelable(EXTRA_INFO);

        TextView titleView = view.findViewById(R.id.info_screen_title);
        titleView.setText(title);
        // A null or empty title hides the title view, so the body moves to the top.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);

        TextView bodyView = view.findViewById(R.id.info_screen_body);
        // Without a body, the body view keeps the layout's text.
        if (info != null && info.getBody() != null) {
            // Links are drawn in colorAccent, and each tapped link reaches the listener as one
            // DeviceActionEvent through onPermissionResult.
            UrlQueryParams.linkify(bodyView, info.getBody(), R.color.colorAccent, event -> {
                if (listener != null) listener.onPermissionResult(event);
            });
        }

        View back = view.findViewById(R.id.info_screen_back);
        // A null InfoScreen hides the back bar as well.
        back.setVisibility(info != null && info.isBackButton() ? View.VISIBLE : View.GONE);
        // Set even while hidden; a GONE view gets no clicks, so this fires only when the screen
        // allows going back.
        back.setOnClickListener(v -> {
            if (listener != null) listener.onInfoClosed();
        });
        return view;
    }
}
