/*
 * Builds the log-in query from the current session user and turns marked-up server text into
 * clickable spans. linkify copies plain text through and replaces each LINK match with its
 * coloured label. Each label's DeviceActionEvent is fixed from its url when the text is set, so a
 * later log-in or log-out does not change it.
 */
package app.query;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortenix.common.data.model.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.SessionManager;
import events.DeviceActionEvent;

/**
 * The log-in query of the parent's web pages, and the links of server texts. A server text writes a
 * link as [label](url); "{{auto-login-params}}" in a url stands for the log-in query, and a
 * tortenix:// url asks the app for an action instead of a page.
 */
public class UrlQueryParams {

    /**
     * Receives the event of a tapped link, called from the span's click handler.
     */
    public interface ActionListener {
        void onAction(DeviceActionEvent event);
    }

    /**
     * Group 1 is the label (no "]") and group 2 the url (no ")" or whitespace), so "[Open](x y)"
     * stays plain text.
     */
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)\\]\\(([^)\\s]*)\\)");

    /** "?login_email=..&login_token=.." for the current parent ("?" when logged out). */
    public static String getQueryString() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            return "?";
        }
        // Email and token are percent-encoded, so a "+" in an email reaches the server as "%2B"
        // and is not read as a space.
        return "?login_email=" + Uri.encode(user.getEmail()) + "&login_token=" + Uri.encode(user.getFenteVelToken());
    }

    /** Shows the text with each [label](url) as a coloured label that hands its action to the listener. */
    public static void linkify(TextView textView, CharSequence text, int colorRes, final ActionListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The settings icon placeholder is removed, not drawn.
        String source = text.toString().replace("{{settings-icon}}", "");
        Matcher matcher = LINK.matcher(source);
        int last = 0;
        while (matcher.find()) {
            builder.append(source, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(1));
            final DeviceActionEvent event = toEvent(matcher.group(2).replace("{{auto-login-params}}", getQueryString()));
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onAction(event);
                    }
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), colorRes)),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(source, last, source.length());
        textView.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static DeviceActionEvent toEvent(String url) {
        if (!url.startsWith("tortenix://")) {
            return new DeviceActionEvent(DeviceActionEvent.Type.LINK, url, false);
        }
        switch (url.substring("tortenix://".length())) {
            case "install-mdm-instructions":
                return new DeviceActionEvent(DeviceActionEvent.Type.INSTALL_CHECK, null, false);
            case "reinstall":
                return new DeviceActionEvent(DeviceActionEvent.Type.REINSTALL, null, false);
            case "import":
                return new DeviceActionEvent(DeviceActionEvent.Type.IMPORT, null, false);
            case "dismiss-loading":
                return new DeviceActionEvent(DeviceActionEvent.Type.DISMISS_LOADING, null, false);
            default:
                return new DeviceActionEvent(DeviceActionEvent.Type.INTERNAL, null, false);
        }
    }
}
