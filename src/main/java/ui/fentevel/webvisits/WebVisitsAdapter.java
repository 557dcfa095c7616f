/*
 * RecyclerView adapter that shows web visits as rows with a title or URL, a day and a time, plus
 * an optional trailing loading row. Items sit in one Object list of WebVisit entries, with at most
 * one LoadingItem marker at the end. View type 0 is a visit and 1 is the loading row, and
 * onCreateViewHolder and onBindViewHolder follow that mapping.
 */
package ui.fentevel.webvisits;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.parent.data.model.web.WebVisit;
import com.tortenix.parentapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import utils.UrlOpener;

public class WebVisitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private class LoadingItem {}
    /**
     * The pattern h:mm a gives a 12-hour time with the default locale's AM/PM marker, such as 3:05
     * PM.
     */
    @SuppressLint("SimpleDateFormat")
    static private final DateFormat timeFormat = new SimpleDateFormat("h:mm a");

    public class VisitViewHolder extends RecyclerView.ViewHolder {
        private TextView descriptionView;
        private TextView dayView;
        private TextView timeView;

        public VisitViewHolder(View itemView) {
            super(itemView);
            descriptionView = (TextView) itemView.findViewById(R.id.item_web_visit_description);
            dayView = (TextView) itemView.findViewById(R.id.layout_list_day);
            timeView = (TextView) itemView.findViewById(R.id.layout_list_time);
        }

        public void bind(WebVisit visit) {
            // A non-empty title shows in full; without one the URL is shown, cut to three lines
            // with an ellipsis at the end.
            if (!TextUtils.isEmpty(visit.getTitle())) {
                descriptionView.setText(visit.getTitle());
                descriptionView.setMaxLines(Integer.MAX_VALUE);
            } else {
                descriptionView.setText(visit.getUrl());
                descriptionView.setMaxLines(3);
                descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            }
            dayView.setText(UrlOpener.formatDay(visit.getTimestamp()));
            timeView.setText(timeFormat.format(visit.getTimestamp()));
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ArrayList<Object> items = new ArrayList<>();

    public void clear() {
        // Nothing is notified for an already empty list.
        if (items.size() > 0) {
            int count = items.size();
            items.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    public WebVisit getVisitAt(int index) {
        // Returns null for the loading row or for an index past the end.
        if (index < items.size() && items.get(index) instanceof WebVisit) {
            return (WebVisit)items.get(index);
        }
        return null;
    }

    /**
     * Replaces every item and reports only the size change. Example: 20 rows before (19 visits
     * plus loading), then 39 visits with more to come, gives 40 rows, so rows 20 to 39 are
     * reported as inserted. Equal sizes report the whole list as changed.
     */
    public void setVisits(ArrayList<WebVisit> visits, boolean hasMore) {
        int lastSize = items.size();
        items.clear();
        items.addAll(visits);
        if (hasMore) {
            items.add(new LoadingItem());
        }
        int newSize = items.size();
        if (lastSize < newSize) {
            notifyItemRangeInserted(lastSize, newSize - lastSize);
        } else if (newSize < lastSize) {
            notifyItemRangeRemoved(newSize, lastSize - newSize);
        } else {
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * The last item decides whether the loading row is showing; an empty list has none.
     */
    public void setLoadingVisible(boolean visible) {
        boolean isLoadingVisible = !items.isEmpty() && items.get(items.size() - 1) instanceof LoadingItem;
        // Repeated calls with the same state do nothing, so at most one loading row exists.
        if (visible == isLoadingVisible) return;
        if (visible) {
            items.add(new LoadingItem());
            notifyItemInserted(getItemCount() - 1);
        } else {
            items.remove(items.size() - 1);
            // After the removal, getItemCount equals the removed row's old position.
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LoadingItem) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VisitViewHolder) {
            ((VisitViewHolder)holder).bind((WebVisit)items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new VisitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_web_visit, parent, false));
        } else if (viewType == 1) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_progress, parent, false));
        }
        return null;
    }
}
