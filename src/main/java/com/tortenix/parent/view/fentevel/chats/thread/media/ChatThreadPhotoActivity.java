/*
 * Opens a single chat photo full screen. createIntent stores the URL under an extra key, and
 * onCreate reads that same key back and asks the image loader to draw it into the bound PhotoView.
 */
package com.tortenix.parent.view.fentevel.chats.thread.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortenix.parentapp.R;

import imageloader.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ChatThreadPhotoActivity extends AppCompatActivity {
    private String photoUrl;
    @BindView(R.id.photo_view)
    PhotoView photoView;

    /**
     * The key written here has to match the one read in onCreate, or the activity gets a null URL.
     */
    public static Intent createIntent(Context context, String photoUrl) {
        Intent intent = new Intent(context, ChatThreadPhotoActivity.class);
        intent.putExtra("extra_photo_url", photoUrl);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safer_text_chat_thread_photo);
        // Binding must come after setContentView because it finds photoView in the inflated
        // layout, and the load below needs that field set.
        ButterKnife.bind(this);

        photoUrl = getIntent().getStringExtra("extra_photo_url");

        ImageLoader.forActivity(this)
                .load(photoUrl)
                .into(photoView);
    }
}
