/*
 * Shows a list of names on one line, cut to the view's width and followed by a colored " +N" count
 * of the names left out. setNames stores the names with non-URL entries first and URL entries
 * after them, then flags the text as changed and invalidates. The next onDraw rebuilds the text
 * through updateText, so the measuring runs only when the view is drawn and has a width. The count
 * color comes from the namesCountColor attribute and is black when the attribute is not set.
 */
package com.tortenix.parent.view.fentevel.chats;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortenix.parentapp.R;

import java.util.ArrayList;

import utils.UrlOpener;

public class NamesTextView extends AppCompatTextView {
    private ArrayList<String> names;
    /**
     * Set by setNames and cleared in onDraw once the text is rebuilt, so the text is not rebuilt
     * on every frame.
     */
    private boolean namesChanged = false;
    private int countColor;

    public NamesTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NamesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        names = new ArrayList<>();
        if (attrs != null) {
            TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.NamesTextView);
            countColor = attributes.getColor(R.styleable.NamesTextView_namesCountColor, Color.BLACK);
            attributes.recycle();
        } else {
            countColor = Color.BLACK;
        }
    }

    // Shows as many names as fit the width, followed by a colored " +N" count of the hidden ones.
    private void updateText() {
        StringBuilder builder = new StringBuilder();
        String displayValue = "";
        String remainingString = "";
        String fullText = "";
        for (int i = 0; i < names.size(); i++) {
            String startString = i > 0 ? ", " : "";
            builder.append(startString + names.get(i));
            // This is the number of names after index i. For example, with 4 names and i = 1 the
            // suffix is " +2".
            int remaining = names.size() - i - 1;
            remainingString = remaining == 0 ? "" : " +" + (remaining);
            // The loop stops at the first name whose addition makes the text plus its suffix wider
            // than the view.
            if (getPaint().measureText(builder.toString() + remainingString) > (float) getWidth()) {
                // If even the first name does not fit, it is shortened one character at a time
                // instead of being dropped.
                if (i == 0) {
                    int index = 1;
                    // index starts at 1, so at least one character is always kept. The loop keeps
                    // growing the kept prefix while the prefix, three dots and the suffix still
                    // fit the width.
                    while (index < builder.length() && getPaint().measureText(builder.toString().substring(0, index + 1) + "..." + remainingString) < (float) this.getWidth()) {
                        index++;
                    }
                    displayValue = builder.toString().substring(0, index) + Character.toString((char) 8230);
                } else {
                    // The overflowing name is dropped and counted, while displayValue keeps the
                    // last text that fit. For names A, B and C, if "A, B +1" is too wide at i = 1,
                    // the result is "A +2".
                    int value = remaining + 1;
                    remainingString = value == 0 ? "" : " +" + value;
                }
                break;
            } else {
                // Everything appended so far fits, so it becomes the text to show.
                displayValue = builder.toString();
            }
        }
        fullText = String.format("%s%s", displayValue, remainingString);
        SpannableString spannable = new SpannableString(fullText);
        // The span starts where displayValue ends, so only the " +N" suffix takes countColor. With
        // no names both strings are empty and the span is empty.
        spannable.setSpan(new ForegroundColorSpan(countColor), displayValue.length(), fullText.length(), 0);
        setText(spannable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The flag is cleared only after updateText, so the redraw that setText asks for does not
        // rebuild the text again.
        if (namesChanged) {
            updateText();
            namesChanged = false;
        }
        super.onDraw(canvas);
    }

    public void setNames(ArrayList<String> names) {
        // The caller's list is copied into this view's own list and is not kept.
        this.names.clear();
        for (String name : names) {
            if (!UrlOpener.isUrl(name)) {
                this.names.add(name);
            }
        }
        // This second pass appends the URL entries, so they always come after the plain names.
        for (String name : names) {
            if (UrlOpener.isUrl(name)) {
                this.names.add(name);
            }
        }
        // Measuring waits for the draw that invalidate schedules.
        namesChanged = true;
        invalidate();
    }
}
