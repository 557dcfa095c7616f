/*
 * Fills one reusable chat row from a TextMessage. bindMessage writes the date and time, puts a
 * non-empty body into the outgoing or the incoming text view and hides the other one, and passes
 * the attachments and the holder's callback to the media list. It shows the sender name only for
 * incoming messages when the caller asks for it. Each bind sets the visibility of every text view,
 * so a recycled row keeps nothing from its previous message.
 */
package com.tortenix.parent.view.fentevel.chats.thread.viewholders;

import android.annotation.SuppressLint;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortenix.parent.data.model.text_threads.TextMessage;
import com.tortenix.parent.view.fentevel.chats.thread.views.TextMediaListView;
import com.tortenix.parentapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import util.LinkUtils;
import util.TextFormatUtils;

public class TextMessageHolder extends RecyclerView.ViewHolder {
    /**
     * All holders share this one formatter. The pattern "h:mm a" gives 12-hour time with no
     * leading zero, so 15:05 becomes 3:05 followed by the locale's PM marker.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat timeFormat = new SimpleDateFormat("h:mm a");

    @BindView(R.id.item_chat_message_time)
    TextView time;
    @BindView(R.id.item_chat_message_text_user)
    TextView messageUser;
    @BindView(R.id.item_chat_message_text_other)
    TextView messageOther;
    @BindView(R.id.item_chat_message_text_name)
    TextView name;
    @BindView(R.id.item_chat_message_media_list_view)
    TextMediaListView mediaListView;

    private MessageCallback callback;

    public TextMessageHolder(View itemView, MessageCallback callback) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.callback = callback;
    }

    /**
     * Does nothing for null or empty text. bindMessage already hides both text views in that case,
     * so stale text is never shown.
     */
    private void applyText(TextView targetText, String textString, LinkUtils.OnLinkClickListener linkClicker, int linkColor) {
        if (textString == null || textString.length() <= 0) {
            return;
        }

        targetText.setText(textString);
        LinkUtils.addLinks(targetText, Linkify.WEB_URLS, linkClicker);
        targetText.setLinkTextColor(linkColor);
    }

    public void bindMessage(TextMessage message, boolean showName, int emailColor, int nameColor, LinkUtils.OnLinkClickListener linkClicker, int linkColor) {
        // Hidden first on every bind; only the final block shows it again, for incoming messages
        // when showName is set.
        name.setVisibility(View.GONE);
        time.setText(String.format(
                "%s %s",
                TextFormatUtils.formatDate(message.getTimestamp()),
                timeFormat.format(message.getTimestamp())
        ));

        if (message.getBody() != null && message.getBody().length() > 0) {
            TextView linkTarget;
            if (message.isOutgoing()) {
                messageUser.setVisibility(View.VISIBLE);
                messageOther.setVisibility(View.GONE);
                linkTarget = messageUser;
            } else {
                messageUser.setVisibility(View.GONE);
                messageOther.setVisibility(View.VISIBLE);
                linkTarget = messageOther;
            }
            applyText(linkTarget, message.getBody(), linkClicker, linkColor);
        } else {
            messageUser.setVisibility(View.GONE);
            messageOther.setVisibility(View.GONE);
        }

        mediaListView.setCallback(callback);
        mediaListView.setAttachments(message.getAttachments(), message.isOutgoing());

        if (showName && !message.isOutgoing()) {
            name.setVisibility(View.VISIBLE);
            // Senders that TextFormatUtils.isAddress accepts get emailColor, and every other name
            // gets nameColor.
            name.setTextColor(!TextFormatUtils.isAddress(message.getSenderName()) ? nameColor : emailColor);
            name.setText(message.getSenderName());
        }
    }

    public interface MessageCallback extends TextMediaListView.MediaCallback {
    }
}
