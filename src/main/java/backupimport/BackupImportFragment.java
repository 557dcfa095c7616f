/*
 * The InfoScreen travels as a Parcelable in the arguments bundle, so the fragment can rebuild its
 * texts after the system recreates it. Each text line is hidden when it has no text. The two
 * buttons report to a Listener that the host sets through setListener; the listener is looked up
 * at click time.
 */
package backupimport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parentapp.R;

/**
 * The result of a backup import laid over the top of Safer Text (e.g. "no new backups"): when the
 * last backup was, why the app waits, and what the parent can do. Its button opens the settings
 * tab; close hides it.
 */
public class BackupImportFragment extends Fragment {
    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String EXTRA_INFO = "extra_info";

    public interface Listener {
        void onTopInfoAction();

        void onCloseTopInfo();
    }

    /**
     * Not kept across recreation; until the host sets it again, both buttons do nothing.
     */
    private Listener listener;

    public static BackupImportFragment newInstance(InfoScreen info) {
        BackupImportFragment fragment = new BackupImportFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty text sets the view to GONE, so a missing line takes no space; for example,
     * an InfoScreen with no email instructions shows only two lines.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup_import, container, false);
        // Relies on newInstance having set the arguments.
        InfoScreen info = getArguments().getParcelable(EXTRA_INFO);
        // With no InfoScreen, the three text views keep whatever the layout gives them.
        if (info != null) {
            showText(view.findViewById(R.id.backup_import_last_backup), info.getLastBackupText());
            showText(view.findViewById(R.id.backup_import_explanation), info.getExplanationText());
            showText(view.findViewById(R.id.backup_import_email_instructions), info.getEmailInstructionsText());
        }
        // The null check runs on each click, so a listener set after the view is created still
        // gets the call.
        view.findViewById(R.id.backup_import_action).setOnClickListener(v -> {
            if (listener != null) listener.onTopInfoAction();
        });
        view.findViewById(R.id.backup_import_close).setOnClickListener(v -> {
            if (listener != null) listener.onCloseTopInfo();
        });
        return view;
    }
}
