/*
 * Shows the contact names of one thread, read once from that thread's pages already held in
 * ParentDataRepository. The back button only tells the listener, which does the closing.
 */
package threadinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.text_threads.TextThread;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import app.core.ParentDataRepository;
import ui.base.BaseFragment;

/**
 * Everyone in a chat thread, one per line (the thread's title shows only what fits on one line).
 */
public class ThreadInfoFragment extends BaseFragment {
    /**
     * Argument key for the thread id that newInstance stores and onCreateView reads.
     */
    private static final String EXTRA_THREAD_ID = "extra_thread_id";

    public interface Listener {
        void onThreadInfoClosed();
    }

    /**
     * May stay null, in which case the back button does nothing.
     */
    private Listener listener;

    /**
     * The id is kept in the fragment's arguments, so it is still there when the fragment is
     * recreated.
     */
    public static ThreadInfoFragment newInstance(String threadId) {
        ThreadInfoFragment fragment = new ThreadInfoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_THREAD_ID, threadId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread_info, container, false);
        view.findViewById(R.id.thread_info_back).setOnClickListener(v -> {
            if (listener != null) {
                listener.onThreadInfoClosed();
            }
        });
        // The thread's pages are already loaded: the info button shows only once its names are.
        String threadId = getArguments().getString(EXTRA_THREAD_ID);
        // Reads the current value only; names that load after the view is built are not shown.
        ArrayList<ParentDynamicObject> pages = ParentDataRepository.getInstance().getTextThreadPages(threadId).getValue();
        ArrayList<TextThread> threads = pages != null ? ParentDynamicObject.findTextThreads(pages) : null;
        // Only the first thread in the pages is used. With no pages, no threads or no names, the
        // text view keeps its layout default.
        if (threads != null && threads.size() > 0 && threads.get(0).getContactNames() != null) {
            ((TextView) view.findViewById(R.id.thread_info_names)).setText(TextUtils.join("\n", threads.get(0).getContactNames()));
        }
        return view;
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
