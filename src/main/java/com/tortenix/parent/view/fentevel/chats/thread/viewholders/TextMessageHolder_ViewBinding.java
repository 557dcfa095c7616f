/*
 * Looks up the five views of a message row by id and assigns them to TextMessageHolder's
 * package-private fields. Each view must exist and have the expected type. unbind sets all five
 * back to null and can run only once.
 */
package com.tortenix.parent.view.fentevel.chats.thread.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tortenix.parent.view.fentevel.chats.thread.views.TextMediaListView;
import com.tortenix.parentapp.R;

import butterknife.internal.Utils;

public class TextMessageHolder_ViewBinding implements Unbinder {
    private TextMessageHolder target;

    public TextMessageHolder_ViewBinding(TextMessageHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if an id is missing or the view has another class, so the
        // row layout must contain all five ids with these types.
        target.time = Utils.findRequiredViewAsType(source, R.id.item_chat_message_time, "field 'time'", TextView.class);
        target.messageUser = Utils.findRequiredViewAsType(source, R.id.item_chat_message_text_user, "field 'messageUser'", TextView.class);
        target.messageOther = Utils.findRequiredViewAsType(source, R.id.item_chat_message_text_other, "field 'messageOther'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.item_chat_message_text_name, "field 'name'", TextView.class);
        target.mediaListView = Utils.findRequiredViewAsType(source, R.id.item_chat_message_media_list_view, "field 'mediaListView'", TextMediaListView.class);
    }

    @Override
    public void unbind() {
        TextMessageHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so any later unbind hits the check above and
        // throws.
        this.target = null;
        target.time = null;
        target.messageUser = null;
        target.messageOther = null;
        target.name = null;
        target.mediaListView = null;
    }
}
