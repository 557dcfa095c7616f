/*
 * Clips drawing to a rounded rectangle before the image is drawn. The radius comes from a
 * dimension resource, and a radius of 0 draws the plain image.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to rounded corners (inside its padding).
 */
public class RoundedCornerImageView extends AppCompatImageView {
    /**
     * The path and the rect are reused on every draw, so onDraw allocates nothing.
     */
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public void setCornerRadiusDimen(int dimenRes) {
        cornerRadius = getResources().getDimension(dimenRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            // Rebuilt on every draw to follow size and padding changes. For example, a 100 × 80
            // view with 4 px padding clips to 4,4 – 96,76.
            bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            clip.reset();
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
