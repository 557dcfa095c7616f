/*
 * Binds ChatThreadFragment's annotated views through ButterKnife. The constructor finds each view
 * in the inflated layout by id and assigns it to the fragment's package-private fields. unbind
 * clears those fields again.
 */
package com.tortenix.parent.view.fentevel.chats.thread;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.tortenix.parentapp.R;

import butterknife.internal.Utils;

public class ChatThreadFragment_ViewBinding implements Unbinder {
    private ChatThreadFragment target;

    public ChatThreadFragment_ViewBinding(ChatThreadFragment target, View source) {
        this.target = target;
        // A required lookup fails with an error naming the field when the id is not in the layout.
        // The typed variant also checks the view's class.
        target.back = Utils.findRequiredView(source, R.id.safer_text_chat_thread_back, "field 'back'");
        target.name = Utils.findRequiredViewAsType(source, R.id.safer_text_chat_thread_name, "field 'name'", TextView.class);
        target.infoButton = Utils.findRequiredViewAsType(source, R.id.safer_text_chat_thread_info, "field 'infoButton'", ImageButton.class);
        target.progressView = Utils.findRequiredView(source, R.id.safer_text_loading, "field 'progressView'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.safer_text_chat_thread_recycler, "field 'recyclerView'", RecyclerView.class);
        target.newMessagesView = Utils.findRequiredView(source, R.id.safer_text_new_content_available, "field 'newMessagesView'");
    }

    @Override
    public void unbind() {
        ChatThreadFragment target = this.target;
        // A second unbind throws, because the target was cleared by the first call.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared before the fields, so this binding drops its reference to the
            // fragment.
            this.target = null;
            target.back = null;
            target.name = null;
            target.infoButton = null;
            target.progressView = null;
            target.recyclerView = null;
            target.newMessagesView = null;
        }
    }
}
