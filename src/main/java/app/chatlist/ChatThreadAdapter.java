/*
 * Feeds a RecyclerView with chat thread rows plus an optional trailing loading row. setThreads
 * replaces the whole list and picks a change notification from the size difference, and
 * setLoadingVisible adds or removes the trailing marker. getItemViewType maps TextThread rows to
 * type 0 and the marker to type 1, and onCreateViewHolder turns those types into the matching
 * holder. Rows are stored as plain Objects, so getThread and onBindViewHolder depend on that type
 * split.
 */
package app.chatlist;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.parent.data.model.text_threads.TextThread;
import com.tortenix.parent.view.fentevel.chats.NamesTextView;
import com.tortenix.parentapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import utils.UrlOpener;

public class ChatThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One formatter serves every row and prints 12-hour clock time such as 3:05 PM.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");

    /**
     * Marker carrying no data; its presence as an element of items is what produces a loading row
     * of view type 1.
     */
    private class LoadingItem {
    }

    public class ThreadViewHolder extends RecyclerView.ViewHolder {
        private NamesTextView nameView;
        private TextView dayView;
        private TextView messageView;
        private TextView timeView;

        public ThreadViewHolder(View itemView) {
            super(itemView);
            nameView = (NamesTextView) itemView.findViewById(R.id.item_chat_thread_name);
            messageView = (TextView) itemView.findViewById(R.id.item_chat_thread_message);
            dayView = (TextView) itemView.findViewById(R.id.layout_list_day);
            timeView = (TextView) itemView.findViewById(R.id.layout_list_time);
        }

        /**
         * Day and time both come from the same timestamp: the day text through UrlOpener.formatDay
         * and the clock text through TIME_FORMAT.
         */
        public void bind(TextThread thread) {
            nameView.setNames(thread.getContactNames());
            messageView.setText(thread.getBody());
            dayView.setText(UrlOpener.formatDay(thread.getTimestamp()));
            timeView.setText(TIME_FORMAT.format(thread.getTimestamp()));
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Mixed list of TextThread rows, optionally ending in a LoadingItem added by setThreads or
     * setLoadingVisible.
     */
    private ArrayList<Object> items = new ArrayList<>();

    /**
     * With isEmptyList set, the whole set is redrawn; otherwise only the size difference is
     * reported. For example, 20 old rows and 25 new ones give notifyItemRangeInserted(20, 5), 25
     * to 20 gives notifyItemRangeRemoved(20, 5), and equal sizes refresh every row.
     */
    public void setThreads(ArrayList<TextThread> threadList, boolean isEmptyList, boolean hasMore) {
        int previousSize = items.size();
        items.clear();
        items.addAll(threadList);

        // The marker is appended after the threads so it ends up last, which is the position
        // setLoadingVisible checks.
        if (hasMore) {
            items.add(new LoadingItem());
        }

        int newSize = items.size();
        if (isEmptyList) {
            notifyDataSetChanged();
        } else if (previousSize < newSize) {
            notifyItemRangeInserted(previousSize, (newSize - previousSize));
        } else if (newSize < previousSize) {
            notifyItemRangeRemoved(newSize, (previousSize - newSize));
        } else {
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * Nothing is notified when the list is already empty; otherwise every row, including any
     * loading marker, is reported removed in one range.
     */
    public void clearThreads() {
        if (items.size() > 0) {
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Returns null for out-of-range positions and for the loading row, so callers such as the item
     * click handler can skip those.
     */
    public TextThread getThread(int position) {
        if (position >= 0 && position < items.size() && items.get(position) instanceof TextThread) {
            return (TextThread) items.get(position);
        } else {
            return null;
        }
    }

    void setLoadingVisible(boolean visible) {
        // Acts only when the wanted state differs from whether the last row is the loading marker,
        // so repeated calls add or remove at most one row. An empty list has no loading row.
        if (visible != (!items.isEmpty() && items.get(items.size() - 1) instanceof LoadingItem)) {
            if (visible) {
                items.add(new LoadingItem());
                // After the add, the new marker sits at getItemCount() - 1.
                notifyItemInserted((getItemCount() - 1));
            } else {
                items.remove(items.size() - 1);
                // After the removal getItemCount() equals the removed row's former index; for
                // example, going from 11 rows to 10 reports position 10.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only thread holders receive data; the loading row has nothing to bind.
        if (holder instanceof ThreadViewHolder) {
            ThreadViewHolder viewHolder = (ThreadViewHolder) holder;
            TextThread thread = (TextThread) items.get(position);
            viewHolder.bind(thread);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These type numbers must match getItemViewType: 0 for threads and 1 for the loading
        // marker.
        if (viewType == 0) {
            return new ThreadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_thread, parent, false));
        } else if (viewType == 1) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_progress, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LoadingItem) {
            return 1;
        } else {
            return 0;
        }
    }
}
