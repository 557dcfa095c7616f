/*
 * Text view that can draw a star bitmap on top of its text after the normal drawing, either just
 * after the first line of text or near the left edge. init loads the bitmap and star size once.
 * setShowStar toggles the star, and setPos picks the placement, where 1 means after the first
 * line.
 */
package com.tortenix.parent.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortenix.parentapp.R;

public class NotificationTextView extends AppCompatTextView
{
    private int starSize;
    private int position;
    private boolean showStar;
    private Paint paint;
    private Bitmap starBitmap;
    private Rect srcRect;
    private Rect dstRect;


    public NotificationTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }


    private void init()
    {
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_star);
        starSize = getResources().getDimensionPixelSize(R.dimen.safer_text_notification_star_size);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        srcRect = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
        dstRect = new Rect(0, 0, starSize, starSize);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (showStar)
        {
            if (position == 1)
            {
                // Left padding plus the width of the first line, moved further right by the left
                // compound drawable and its padding when one is set; padding 16, line width 100, a
                // 24-wide drawable and padding 8 give x = 148.
                dstRect.left = getPaddingLeft() + (int) getLayout().getLineWidth(0);
                if(this.getCompoundDrawables()[0] != null)
                    dstRect.left += this.getCompoundDrawablePadding() + this.getCompoundDrawables()[0].getIntrinsicWidth();
            }
            else
            {
                // Other positions move the star to a quarter of its size from the left only when a
                // left drawable exists; otherwise the previous left value is kept.
                if(this.getCompoundDrawables()[0] != null)
                    dstRect.left = starSize/4;
            }
            dstRect.right = dstRect.left + starSize;
            // Starts from the top of the vertically centered text block and lifts the star a
            // quarter of its size above it.
            dstRect.top = (getHeight() / 2) - (getLayout().getHeight() / 2) - (starSize / 4);
            dstRect.bottom = dstRect.top + starSize;

            canvas.drawBitmap(starBitmap, srcRect, dstRect, paint);
        }
    }


    public void setShowStar(boolean showStar)
    {
        // Redraws only when the value actually changes.
        if (showStar == this.showStar)
            return;

        this.showStar = showStar;
        invalidate();
    }

    /**
     * Does not invalidate, so the new position takes effect on the next draw.
     */
    public void setPos(int position){this.position = position;}
}
