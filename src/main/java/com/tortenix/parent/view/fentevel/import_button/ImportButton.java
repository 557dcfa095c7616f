/*
 * A button that shows either a plain label or a label followed by an hours, minutes and seconds
 * readout, and that always draws a square badge with a circled question mark at its right end.
 * setPlainText and setTimer store the label and time parts. updateText then rebuilds the text,
 * giving each time field a rounded background span, and sets the background tint. onDraw paints
 * the badge over the normal button drawing and records the badge width. onTouchEvent uses that
 * width to send a release inside the badge to onTimerClicked and a release anywhere else to
 * onButtonClicked.
 */
package com.tortenix.parent.view.fentevel.import_button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import base.RoundedBackgroundSpan;

import com.tortenix.parentapp.R;

import java.util.Locale;

import resources.ColorResources;

public class ImportButton extends AppCompatButton {
    private String label = "";
    private boolean showingTimer;
    private Paint paint;
    private RectF rect;

    /**
     * Guards the one-time measuring in the first onDraw. The badge size is taken from the height
     * at that first draw and is not computed again.
     */
    private boolean initialized = false;
    private int circleRadius;
    private int textHeight;
    private int questionWidth;
    private int badgeWidth;
    /**
     * Width of the badge as last drawn. It stays 0 until the first draw, so before then a release
     * counts as a timer click only if it lands beyond the right edge.
     */
    private int hitWidth;
    private int rightMargin;
    private int bottomMargin;
    private int rectTop;
    private int textSize;
    private int cornerRadius;
    private int strokeWidth;
    private int textColor;
    private int backColor;
    private int hours;
    private int minutes;
    private int seconds;
    private ColorStateList normalColors;
    private ColorStateList timeColors;
    /**
     * Each span is created the first time its field is shown and then reused. The hours span is
     * made only once hours is nonzero.
     */
    private RoundedBackgroundSpan hoursBackground;
    private RoundedBackgroundSpan minutesBackground;
    private RoundedBackgroundSpan secondsBackground;
    private TouchCallback touchCallback;

    public ImportButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ImportButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();

        normalColors = ColorResources.getColorStateList(getContext(), R.color.safer_text_import_button);
        timeColors = ColorResources.getColorStateList(getContext(), R.color.safer_text_import_button_time);
    }

    private RoundedBackgroundSpan createTimeBackground() {
        return new RoundedBackgroundSpan(getContext(),
                R.color.safer_text_import_button_time_back,
                R.color.safer_text_import_button_time_text,
                R.dimen.safer_text_import_button_time_back_roundness);
    }

    /**
     * Pads to at least two digits: 7 gives "07" and 42 gives "42", while 100 or more keeps all its
     * digits.
     */
    private String formatTwoDigits(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        } else {
            return "0" + value;
        }
    }

    /**
     * highlight matters only for plain text, where it swaps the normal tint for the timer tint;
     * the timer layout always uses the timer tint.
     */
    private void updateText(boolean highlight) {
        ColorStateList colors;
        if (!showingTimer) {
            super.setText(label);
            if (!highlight) {
                colors = normalColors;
            } else {
                colors = timeColors;
            }
        } else {
            String labelText = String.format(Locale.US, "%s ", label);
            String hoursText = "";
            if (hours > 0) {
                if (this.hoursBackground == null) {
                    this.hoursBackground = createTimeBackground();
                }
                hoursText = String.format(Locale.US, " %s :", formatTwoDigits(hours));
            }
            if (minutesBackground == null) {
                minutesBackground = createTimeBackground();
            }
            String minutesText = String.format(Locale.US, " %s :", formatTwoDigits(minutes));
            if (secondsBackground == null) {
                secondsBackground = createTimeBackground();
            }
            String secondsText = String.format(Locale.US, " %s ", formatTwoDigits(seconds));

            String timerText = String.format(Locale.US, "%s%s%s%s", labelText, hoursText, minutesText, secondsText);
            SpannableString spannable = new SpannableString(timerText);

            // Each field is a five-character segment (space, two digits, space, colon), and each
            // span covers its first four characters so the colon stays outside the background. For
            // label "Import" with 1h 2m 3s, the text is "Import  01 : 02 : 03 ", labelText has
            // length 7, and the spans cover 7 to 11, 12 to 16 and 17 to 21. The last one ends
            // exactly at the end of the text.
            int pos = 0;
            if (hours > 0) {
                spannable.setSpan(hoursBackground, labelText.length(), labelText.length() + 4, 0);
                pos += 5;
            }

            spannable.setSpan(minutesBackground, labelText.length() + pos, labelText.length() + pos + 4, 0);
            pos += 5;
            spannable.setSpan(secondsBackground, labelText.length() + pos, labelText.length() + pos + 4, 0);
            super.setText(spannable);
            colors = timeColors;
        }

        ViewCompat.setBackgroundTintList(this, colors);
    }

    public void setPlainText(String label, boolean somethingNew) {
        this.label = label;
        showingTimer = false;
        updateText(somethingNew);
    }

    /**
     * Splits a total number of seconds into parts. 3725 gives hours 1 (3725/3600 floored), minutes
     * 2 (125/60 floored) and seconds 5. Timer mode is always drawn without highlight.
     */
    public void setTimer(String label, long seconds) {
        this.label = label;
        hours = (int) Math.floor(seconds / 60.0f / 60.0f);
        minutes = (int) Math.floor((seconds - hours * 60 * 60) / 60.0f);
        this.seconds = (int) (seconds % 60);
        showingTimer = true;
        updateText(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measuring waits for the first draw because it needs getHeight(). badgeWidth is the
        // height minus the 2dp top and 5dp bottom insets, which is exactly the badge's own height,
        // so the badge is square.
        if (!initialized) {
            rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            rectTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            // rect left and right will be calculated later
            badgeWidth = getHeight() - rectTop - bottomMargin;
            cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            backColor = ContextCompat.getColor(getContext(), R.color.safer_text_import_button_time_back);

            // The circle's diameter is 85% of the badge side, truncated before halving: a 41px
            // badge gives (int) 34.85 = 34, so the radius is 17.
            circleRadius = (int) (badgeWidth * 0.85f) / 2;
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            paint.setTextSize(textSize);
            questionWidth = (int) paint.measureText("?");

            Rect bounds = new Rect();
            paint.getTextBounds("?", 0, 1, bounds);
            textHeight = bounds.height();
            textColor = ContextCompat.getColor(getContext(), R.color.safer_text_import_button_time_text);

            initialized = true;
        }

        // The badge is drawn in three passes: a filled rounded rectangle, then a plain rectangle
        // over its left half that squares off the left corners, then the circle outline and the
        // question mark in the text colour.
        paint.setColor(backColor);
        paint.setStyle(Paint.Style.FILL);

        rect.set(getWidth() - badgeWidth - rightMargin,
                rectTop,
                getWidth() - rightMargin,
                getHeight() - bottomMargin);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        hitWidth = (int) rect.width();

        rect.set(getWidth() - badgeWidth - rightMargin,
                rectTop,
                getWidth() - rightMargin - badgeWidth / 2,
                getHeight() - bottomMargin);
        canvas.drawRect(rect, paint);

        // rect is reset to the full badge so the circle and question mark are centred on the
        // badge, not on the half-width rectangle.
        rect.set(getWidth() - badgeWidth - rightMargin,
                rectTop,
                getWidth() - rightMargin,
                getHeight() - bottomMargin);

        paint.setColor(textColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(rect.left + rect.width() / 2.f,
                rect.top + rect.height() / 2.f,
                circleRadius,
                paint
        );

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);

        // x starts half the glyph width left of the centre, and the baseline sits half the
        // measured glyph height below the centre, so the question mark appears centred. Both
        // halves use integer division.
        canvas.drawText("?",
                rect.right - rect.width() / 2.f - questionWidth / 2,
                rect.top + rect.height() / 2.f + textHeight / 2,
                paint
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is handled, and true is always returned so the whole gesture stays with
        // this view. The superclass handler is never called, so listeners set with
        // setOnClickListener are not triggered from here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > getWidth() - hitWidth) {
                if (touchCallback != null) touchCallback.onTimerClicked();
            } else {
                if (touchCallback != null) touchCallback.onButtonClicked(this);
            }
        }

        return true;
    }

    /**
     * Sends plain string text through setPlainText, so it also leaves timer mode and restores the
     * normal tint.
     */
    public void setText(String text) {
        setPlainText(text, false);
    }

    public void setTouchCallback(TouchCallback callback) {
        touchCallback = callback;
    }

    public interface TouchCallback {
        void onButtonClicked(ImportButton instance);

        void onTimerClicked();
    }
}
