/*
 * Stacks two image views in one frame, with the second centred over the first, so that a play icon
 * sits in the middle of a video's preview.
 */
package layouts;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A video preview with its play icon centred on top.
 */
public class PlayIconLayout extends FrameLayout {
    public PlayIconLayout(Context context) {
        super(context);
    }

    public void setViews(ImageView preview, ImageView icon) {
        // Clears the previous pair first, so calling setViews again swaps the views instead of
        // stacking more of them.
        removeAllViews();
        addView(preview);
        // Keeps any size already set on the icon's frame params and only falls back to
        // wrap-content when it has none of this type.
        LayoutParams params = icon.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) icon.getLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(icon, params);
    }
}
