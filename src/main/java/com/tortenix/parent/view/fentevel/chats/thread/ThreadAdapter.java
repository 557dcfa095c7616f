/*
 * Feeds a RecyclerView with text messages, followed by an optional loading row at the end. items
 * mixes TextMessage objects with LoadingItem markers, and getItemViewType picks the row type by
 * class. setThreads rebuilds every row, prependMessages inserts at the front, and setLoadingItem
 * adds or removes the trailing loading row. Colors are resolved once in the constructor and handed
 * to each TextMessageHolder when it is bound.
 */
package com.tortenix.parent.view.fentevel.chats.thread;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.parent.data.model.text_threads.TextMessage;
import com.tortenix.parent.data.model.text_threads.TextThread;
import com.tortenix.parent.view.fentevel.chats.thread.viewholders.TextMessageHolder;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import util.LinkUtils;

public class ThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type depends on what each element is: a LoadingItem gives type 1, and anything else
     * is bound as a TextMessage.
     */
    private ArrayList<Object> items;
    /**
     * This is true when any thread had at least one contact name, and the same value is passed to
     * every message row.
     */
    private boolean hasContacts = false;
    private int nameColor;
    private int emailColor;
    private int linkColor;
    private LinkUtils.OnLinkClickListener linkListener;
    private TextMessageHolder.MessageCallback holderListener;

    ThreadAdapter(Context context) {
        items = new ArrayList<>();
        nameColor = ContextCompat.getColor(context, R.color.safer_text_thread_chat_thread_participant_name);
        emailColor = ContextCompat.getColor(context, R.color.safer_text_thread_chat_thread_participant_email);
        linkColor = ContextCompat.getColor(context, R.color.clickable_blue);
    }

    /**
     * The texts of all threads are joined in order. A thread with null texts adds no rows, and its
     * contact names are not counted.
     */
    public void setThreads(ArrayList<TextThread> threads, boolean addLoadingItem) {
        int originalSize = items.size();
        items.clear();
        int maxContacts = 0;
        for (TextThread thread : threads) {
            if (thread.getTexts() != null) {
                items.addAll(thread.getTexts());
                if (thread.getContactNames() != null && maxContacts < thread.getContactNames().size()) {
                    maxContacts = thread.getContactNames().size();
                }
            }
        }
        if (addLoadingItem) {
            items.add(new LoadingItem());
        }
        hasContacts = maxContacts > 0;
        // A reload can move every message, so the kept rows are refreshed as well.
        if (originalSize < items.size()) {
            notifyItemRangeChanged(0, originalSize);
            notifyItemRangeInserted(originalSize, items.size() - originalSize);
        } else if (items.size() < originalSize) {
            notifyItemRangeChanged(0, items.size());
            notifyItemRangeRemoved(items.size(), originalSize - items.size());
        } else {
            notifyItemRangeChanged(0, items.size());
        }
    }

    public void prependMessages(ArrayList<TextMessage> messages) {
        // The new messages take positions 0 to n-1, and every existing row shifts down by n, so
        // the loading row stays last.
        items.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
    }

    public void setHolderListener(TextMessageHolder.MessageCallback listener) {
        this.holderListener = listener;
    }

    public void setLinkListener(LinkUtils.OnLinkClickListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setLoadingItem(boolean loadingItem) {
        // This reads the last item, so the list is expected to hold at least one row.
        boolean hasLoadingItem = items.get(items.size() - 1) instanceof LoadingItem;
        if (loadingItem == hasLoadingItem) {
            return;
        }

        if (loadingItem) {
            items.add(new LoadingItem());
            // After the add, the loading row is at the last index.
            notifyItemInserted(getItemCount() - 1);
        } else {
            items.remove(items.size() - 1);
            // After the removal, the count equals the removed row's old index. For example, with 6
            // rows, removing index 5 leaves 5 rows and notifies position 5.
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof LoadingItem) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof TextMessageHolder) {
            ((TextMessageHolder) holder).bindMessage((TextMessage) items.get(position), hasContacts, emailColor, nameColor, linkListener, linkColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a message row and type 1 is a loading row, matching getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            return new TextMessageHolder(view, holderListener);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_progress, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    private class LoadingItem {
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
