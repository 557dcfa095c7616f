/*
 * Shows a vertical list of attachment previews under a chat message. setAttachments clears the
 * list, and addAttachment picks one kind of preview for each attachment from its state and MIME
 * type. It then builds a padded, rounded image view (for playable media, wrapped with a play
 * icon), loads an image or placeholder into it and attaches a tap handler. Taps go to the
 * MediaCallback given through setCallback; with no callback they do nothing. Left and right
 * padding swap by sender, so the user's own media and others' media lean to opposite sides.
 */
package com.tortenix.parent.view.fentevel.chats.thread.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.tortenix.parent.data.model.text_threads.TextAttachment;
import com.tortenix.parentapp.R;

import imageloader.ImageLoader;

import imageoptions.ImageOptions;

import java.util.List;

import layouts.PlayIconLayout;

import util.DisplayUtils;

import widget.RoundedCornerImageView;

public class TextMediaListView extends LinearLayout {
    /**
     * May be null. Each click handler reads it at tap time, so it can be set before or after the
     * previews are built.
     */
    private MediaCallback callback;

    public TextMediaListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMediaListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    private ImageView addImageView(boolean fromUser) {
        ImageView imageView = createPreviewView(fromUser);
        addView(imageView);
        return imageView;
    }

    private void addAttachment(final TextAttachment attachment, boolean fromUser) {
        if (attachment == null) {
            return;
        }

        boolean isPendingWifi = attachment.isPendingWifi();
        boolean isVideo = hasMimePrefix(attachment, "video/");
        boolean isImage = hasMimePrefix(attachment, "image/");
        boolean hasThumbnail = !isPendingWifi
                && !TextUtils.isEmpty(attachment.getThumbUrl())
                && !TextUtils.isEmpty(attachment.getUrl());
        boolean hasNonVideoUrl = !isPendingWifi && !isVideo
                && !TextUtils.isEmpty(attachment.getUrl());

        // The branches are tested in order and at most one runs: pending Wi-Fi first, then
        // anything with both a thumbnail and a URL (shown as playable whatever its type), then
        // non-video URLs, then bare video or image types. For example, a video/mp4 attachment with
        // a URL but no thumbnail reaches the isVideo branch and gets the download placeholder with
        // no tap handler. A non-media type with no URL adds no view at all.
        if (isPendingWifi) {
            ImageView previewView = addImageView(fromUser);
            loadImage(previewView, attachment.getUrl(), R.drawable.img_media_placeholder);
            setPendingWifiListener(previewView);
        } else if (hasThumbnail) {
            // The play-icon wrapper is what goes into this layout; the inner image that is
            // returned gets the thumbnail and the tap handler.
            ImageView previewView = createPlayableImageView(fromUser);
            loadImage(previewView, attachment.getThumbUrl(), R.drawable.autoupload_photo);
            setPlayListener(previewView, attachment);
        } else if (hasNonVideoUrl) {
            ImageView previewView = addImageView(fromUser);
            loadImage(previewView, attachment.getUrl(), R.drawable.autoupload_video);
            setDownloadListener(previewView, attachment);
        } else if (isVideo) {
            ImageView previewView = addImageView(fromUser);
            loadImage(previewView, null, R.drawable.download_video);
        } else if (isImage) {
            ImageView previewView = addImageView(fromUser);
            loadImage(previewView, null, R.drawable.download_photo);
        }
    }

    private void setPendingWifiListener(ImageView imageView) {
        imageView.setOnClickListener(this::onPendingWifiClicked);
    }

    private void setDownloadListener(ImageView imageView, final TextAttachment attachment) {
        imageView.setOnClickListener(v -> onDownloadClicked(attachment, v));
    }

    private void setPlayListener(ImageView imageView, final TextAttachment attachment) {
        imageView.setOnClickListener(v -> onPlayClicked(attachment, v));
    }

    private ImageView createPlayableImageView(boolean fromUser) {
        ImageView previewView = createPreviewView(fromUser);
        FrameLayout wrapped = wrapWithPlayIcon(previewView, R.drawable.video_button_green);
        addView(wrapped);
        return previewView;
    }

    /**
     * The user's own media gets the 64dp value on the left and 16dp on the right, and others'
     * media gets the reverse; top and bottom both use 8dp.
     */
    private ImageView createPreviewView(boolean fromUser) {
        RoundedCornerImageView previewView = new RoundedCornerImageView(getContext());
        int userPaddingLeftPx = (int) DisplayUtils.dpToPx(getContext(), 64);
        int otherPaddingLeftPx = (int) DisplayUtils.dpToPx(getContext(), 16);
        int paddingTopBottomPx = (int) DisplayUtils.dpToPx(getContext(), 8);
        int paddingLeftPx = fromUser ? userPaddingLeftPx : otherPaddingLeftPx;
        int paddingRightPx = fromUser ? otherPaddingLeftPx : userPaddingLeftPx;

        previewView.setPadding(paddingLeftPx, paddingTopBottomPx, paddingRightPx, paddingTopBottomPx);
        previewView.setCornerRadiusDimen(R.dimen.chat_media_preview_corner_radius);
        previewView.setAdjustViewBounds(true);
        previewView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));

        return previewView;
    }

    /**
     * Builds a PlayIconLayout holding the preview and a square play icon. The icon's side comes
     * from the chat_media_preview_play_icon_size dimension, and PlayIconLayout.setViews decides
     * how the two are arranged.
     */
    private FrameLayout wrapWithPlayIcon(ImageView previewView, @DrawableRes int playIconRes) {
        int playIconSizePx = getResources().getDimensionPixelSize(R.dimen.chat_media_preview_play_icon_size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(playIconSizePx, playIconSizePx);

        ImageView playIcon = createPlayIcon(playIconRes);
        playIcon.setLayoutParams(layoutParams);

        PlayIconLayout container = new PlayIconLayout(getContext());
        container.setViews(previewView, playIcon);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return container;
    }

    private ImageView createPlayIcon(@DrawableRes int playIconRes) {
        ImageView playIcon = new ImageView(getContext());
        ImageLoader.forContext(getContext())
                .loadResource(playIconRes)
                .into(playIcon);
        return playIcon;
    }

    /**
     * Returns false for a missing or empty MIME type. The prefix test is case-sensitive, so
     * "Video/mp4" does not count as video.
     */
    private boolean hasMimePrefix(TextAttachment attachment, String prefix) {
        return !TextUtils.isEmpty(attachment.getMimeType()) && attachment.getMimeType().startsWith(prefix);
    }

    private void onPendingWifiClicked(View unused) {
        if (callback != null) {
            callback.onPendingWifiRequested();
        }
    }

    private void onDownloadClicked(final TextAttachment attachment, View unused) {
        if (callback != null) {
            callback.onDownloadRequested(attachment.getUrl());
        }
    }

    private void onPlayClicked(final TextAttachment attachment, View unused) {
        if (callback != null) {
            callback.onPlayRequested(attachment.getUrl(), attachment.getThumbUrl());
        }
    }

    /**
     * Every load sets the given placeholder and passes Integer.MIN_VALUE to overrideSize. url is
     * null for the type-only placeholders.
     */
    private void loadImage(ImageView imageView, String url, @DrawableRes int placeholderRes) {
        ImageOptions options = new ImageOptions()
                .placeholder(placeholderRes)
                .overrideSize(Integer.MIN_VALUE);

        ImageLoader.forContext(getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * The views are removed before the empty check, so null or empty input leaves the list blank
     * rather than showing the previous message's media in a reused row.
     */
    public void setAttachments(final List<TextAttachment> attachments, boolean fromUser) {
        removeAllViews();
        if (attachments == null || attachments.size() == 0) {
            return;
        }

        for (TextAttachment attachment : attachments) {
            addAttachment(attachment, fromUser);
        }
    }

    public void setCallback(MediaCallback callback) {
        this.callback = callback;
    }

    /**
     * Each method matches one kind of preview. Pending Wi-Fi taps carry no data, download taps
     * carry the attachment URL, and play taps carry the URL and the thumbnail URL.
     */
    public interface MediaCallback {
        void onPendingWifiRequested();

        void onDownloadRequested(String url);

        void onPlayRequested(String url, String thumbUrl);
    }
}
