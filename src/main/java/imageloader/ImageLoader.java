/*
 * A fluent wrapper over Glide. A factory picks the RequestManager, load or loadResource starts a
 * request, apply adds options, and into sends it to the view. The request field carries state
 * between the calls, so load must come first.
 */
package imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import imageoptions.ImageOptions;

/**
 * Loads an image (a URL or a drawable) into an ImageView, through Glide.
 */
public class ImageLoader {
    private final RequestManager requests;
    /**
     * Null until load or loadResource is called; apply and into before that throw
     * NullPointerException.
     */
    private RequestBuilder<Drawable> request;

    private ImageLoader(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoader forContext(Context context) {
        // Glide ties the requests to the lifecycle of the given context where it can.
        return new ImageLoader(Glide.with(context));
    }

    public static ImageLoader forActivity(Activity activity) {
        return new ImageLoader(Glide.with(activity));
    }

    public ImageLoader load(String url) {
        request = requests.load(url);
        return this;
    }

    public ImageLoader loadResource(int drawableRes) {
        request = requests.load(drawableRes);
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        // Options merge into the current request, so apply can be called several times after load.
        request = request.apply(options.toRequestOptions());
        return this;
    }

    public void into(ImageView view) {
        // Glide starts the load and cancels any earlier request on the same view.
        request.into(view);
    }
}
