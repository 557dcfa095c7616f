/*
 * Plays a single chat video full screen. createIntent stores the URL under an extra key, and
 * onCreate reads it back, parses it into a Uri and adds a new VideoPlayerFragment to the layout's
 * root container.
 */
package com.tortenix.parent.view.fentevel.chats.thread.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.tortenix.parentapp.R;

import videoplayer.VideoPlayerFragment;

public class ChatThreadVideoActivity extends AppCompatActivity {
    private String videoUrl;

    public static Intent createIntent(Context context, String videoUrl) {
        Intent intent = new Intent(context, ChatThreadVideoActivity.class);
        intent.putExtra("extra_video_url", videoUrl);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safer_text_chat_thread_video);
        ButterKnife.bind(this);

        videoUrl = getIntent().getStringExtra("extra_video_url");

        // Uri.parse throws a NullPointerException on a null string, so the activity has to be
        // started with an intent from createIntent that carries a non-null URL.
        VideoPlayerFragment fragment =
                VideoPlayerFragment.newInstance(Uri.parse(videoUrl));
        getSupportFragmentManager().beginTransaction().add(R.id.root, fragment, VideoPlayerFragment.TAG).commit();
    }
}
