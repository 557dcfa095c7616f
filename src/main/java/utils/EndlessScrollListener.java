/*
 * Counts rows on each scroll callback to decide when to ask for another page. loading stays true
 * from a request until the row count grows, and the next request fires once the last visible row
 * is within VISIBLE_THRESHOLD of the end.
 */
package utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page (onLoadMore) when the list is scrolled to within a few rows of its end.
 * reset() starts over for a list that was reloaded from its first page.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first rows to arrive are taken as a finished load rather than as a
     * reason to load.
     */
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    // Called by reset(): stops a scroll still running over the old rows.
    public void stopScrolling() {
    }

    public void reset() {
        stopScrolling();
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // A shrinking count means the list was reloaded, so paging restarts from page 0. If the
        // list is empty, it also waits for rows to arrive.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: with 50 rows and the last visible row at 46, 46 + 5 = 51 > 50, so page 1 is
        // requested. At row 44, 49 is not greater than 50, so nothing happens.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }
}
