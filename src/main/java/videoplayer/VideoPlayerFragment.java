/*
 * Builds a VideoView in code for the URI that newInstance stored, and starts playback as soon as
 * the view is created. A touch on the video shows the MediaController.
 */
package videoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

/**
 * Plays one video full screen, with the platform's play/pause controls.
 */
public class VideoPlayerFragment extends Fragment {
    public static final String TAG = "video_player";
    private static final String EXTRA_URI = "extra_uri";

    public static VideoPlayerFragment newInstance(Uri uri) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        // The URI is kept in the arguments, so a recreated fragment plays the same video.
        args.putParcelable(EXTRA_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView videoView = new VideoView(getContext());
        videoView.setMediaController(new MediaController(getContext()));
        videoView.setVideoURI((Uri) getArguments().getParcelable(EXTRA_URI));
        // Calling start before the video is prepared is allowed; VideoView begins playing once
        // preparation finishes.
        videoView.start();
        return videoView;
    }
}
