package com.tortenix.parent.view.fentevel.chats.thread.media;

import android.view.View;

import butterknife.Unbinder;

import com.tortenix.parentapp.R;

import uk.co.senab.photoview.PhotoView;

import viewbinding.ViewFinder;

public class ChatThreadPhotoActivity_ViewBinding implements Unbinder {
    private ChatThreadPhotoActivity target;

    public ChatThreadPhotoActivity_ViewBinding(ChatThreadPhotoActivity target, View source) {
        this.target = target;

        // Looks up R.id.photo_view in the inflated activity layout, so binding has to follow
        // setContentView.
        target.photoView = ViewFinder.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", PhotoView.class);
    }
}
