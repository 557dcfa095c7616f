/*
 * Links ChatThreadPhotoActivity's photoView field to the view with id photo_view and clears it
 * again on unbind.
 */
package com.tortenix.parent.view.fentevel.chats.thread.media;

import android.view.View;

import butterknife.Unbinder;

import com.tortenix.parentapp.R;

import uk.co.senab.photoview.PhotoView;

import butterknife.internal.Utils;

public class ChatThreadPhotoActivity_ViewBinding implements Unbinder {
    private ChatThreadPhotoActivity target;

    public ChatThreadPhotoActivity_ViewBinding(ChatThreadPhotoActivity target, View source) {
        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", PhotoView.class);
    }

    @Override
    public void unbind() {
        ChatThreadPhotoActivity target = this.target;
        // A second unbind throws here because the first one has already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.photoView = null;
    }
}
