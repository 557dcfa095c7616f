/*
 * Shows a list of PhoneCall rows that can end in one loading placeholder row. The two kinds of
 * entry share one list, and each gets its own view type: 0 for a call and 1 for the placeholder.
 * setCalls replaces the whole list and tells the RecyclerView only the size change. setLoading
 * adds or removes the trailing placeholder while the paging runs. getCall gives the click handler
 * a call, or null for a placeholder row. Each call row gets a tinted direction icon, the name, the
 * number, a day label and a clock time.
 */
package calllog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.parent.data.model.calls.PhoneCall;
import com.tortenix.parentapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import util.DrawableUtils;
import utils.UrlOpener;

/**
 * RecyclerView adapter for Call Log entries
 */

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One formatter is shared by every holder. The pattern "h:mm a" turns 15:05 into "3:05 PM".
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat timeFormat = new SimpleDateFormat("h:mm a");

    /**
     * Holds PhoneCall and LoadingItem objects. A LoadingItem can only ever be the last entry, and
     * there is at most one, because setCalls clears the list before appending one and setLoading
     * only appends when the last entry is not already one.
     */
    private ArrayList<Object> items = new ArrayList<>();

    public void clear() {
        // Does nothing on an empty list. Otherwise notifyItemRangeRemoved gets 0 and the old count.
        if (items.size() > 0) {
            int count = items.size();
            items.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    /**
     * Returns null both past the end and on the placeholder row, so a caller can ignore taps on
     * the spinner by checking for null.
     */
    public PhoneCall getCall(int position) {
        return (position < items.size() && items.get(position) instanceof PhoneCall) ? (PhoneCall) items.get(position) : null;
    }

    /**
     * The whole list is rebuilt, not merged, so calls must hold every page loaded so far. With
     * loadMore set, a placeholder is appended as the last row.
     */
    public void setCalls(ArrayList<PhoneCall> calls, boolean loadMore) {
        int prevSize = items.size();
        items.clear();
        items.addAll(calls);
        if (loadMore) items.add(new LoadingItem());
        int newSize = items.size();
        // The size difference is passed on. For example, 5 items before and 8 after inserts 3 at 5,
        // while 8 before and 5 after removes 3 at 5; equal sizes refresh every row.
        if (prevSize < newSize) notifyItemRangeInserted(prevSize, newSize - prevSize);
        else if (newSize < prevSize) notifyItemRangeRemoved(newSize, prevSize - newSize);
        else notifyItemRangeChanged(0, newSize);
    }

    public void setLoading(boolean active) {
        // Returns early when the placeholder's presence already matches active; an empty list has none.
        if (active == (!items.isEmpty() && items.get(items.size() -1) instanceof LoadingItem)) return;
        if (active) {
            items.add(new LoadingItem());
            // The placeholder was just appended, so its index is the new count minus one.
            notifyItemInserted(getItemCount() - 1);
        } else {
            items.remove(items.size() - 1);
            // After the removal, the count equals the removed item's old index. For example, 6
            // rows drop to 5, and index 5 is reported.
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These two values must match the cases handled in onCreateViewHolder.
        return (items.get(position) instanceof LoadingItem) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders have nothing to fill, so only call rows are bound.
        if (holder instanceof CallViewHolder) {
            PhoneCall call = (PhoneCall) items.get(position);
            ((CallViewHolder) holder).bind(call);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 or 1, so the null fallback is never returned for types
        // this adapter produces.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log, parent, false);
            holder = new CallViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_progress, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    // Loading placeholder and view holders
    private class LoadingItem {}

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CallViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, numberView, dayView, timeView;
        private AppCompatImageView icon;

        /**
         * The child views are looked up once here, so that bind does not search the layout on
         * every recycle.
         */
        public CallViewHolder(View item) {
            super(item);
            icon = (AppCompatImageView) item.findViewById(R.id.item_call_log_icon);
            nameView = (TextView) item.findViewById(R.id.item_call_log_name);
            numberView = (TextView) item.findViewById(R.id.item_call_log_number);
            dayView = (TextView) item.findViewById(R.id.layout_list_day);
            timeView = (TextView) item.findViewById(R.id.layout_list_time);
        }

        /**
         * Holders are recycled, so every view is set on each bind. Outgoing calls get the outbound
         * icon and tint, and all other calls get the inbound pair. The day text comes from
         * UrlOpener.formatDay and the time from the shared formatter.
         */
        public void bind(PhoneCall call) {
            if (call.isOutgoing()) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(DrawableUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_call_outbound, R.color.safer_text_call_outbound));
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(DrawableUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_call_inbound, R.color.safer_text_call_inbound));
            }

            nameView.setText(call.getContactName());
            numberView.setText(call.getPhoneNumber());

            dayView.setText(UrlOpener.formatDay(call.getTimestamp()));
            timeView.setText(timeFormat.format(call.getTimestamp()));
        }
    }

}
