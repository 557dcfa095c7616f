/*
 * Finds links with Linkify, swaps each URLSpan for a ClickableSpan that passes the URL to the
 * listener, and installs LinkMovementMethod so that taps reach those spans.
 */
package util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the links in a text clickable, handing the tapped URL to a listener instead of the
 * browser.
 */
public class LinkUtils {
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    public static void addLinks(TextView textView, int linkifyMask, final OnLinkClickListener listener) {
        SpannableString text = new SpannableString(textView.getText());
        // When Linkify finds nothing, the view is left untouched, keeping its text and its
        // movement method.
        if (!Linkify.addLinks(text, linkifyMask)) {
            return;
        }
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Start and end are read before the span is removed, because a removed span no longer
            // has a position.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With a null listener a tapped link does nothing, and it still does not open
                    // the browser.
                    if (listener != null) {
                        listener.onLinkClick(span.getURL());
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
