/*
 * A fluent holder of Glide RequestOptions; ImageLoader.apply reads it through toRequestOptions.
 */
package imageoptions;

import com.bumptech.glide.request.RequestOptions;

/**
 * How an image is shown while it loads (placeholder) and at what size (Integer.MIN_VALUE: the
 * image's own size).
 */
public class ImageOptions {
    private RequestOptions options = new RequestOptions();

    public ImageOptions placeholder(int drawableRes) {
        // The result is stored back, so chained calls build on one another.
        options = options.placeholder(drawableRes);
        return this;
    }

    public ImageOptions overrideSize(int size) {
        // Sets the same size for width and height; Integer.MIN_VALUE keeps the image's own size.
        options = options.override(size);
        return this;
    }

    public RequestOptions toRequestOptions() {
        return options;
    }
}
