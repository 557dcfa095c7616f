package app.ui;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Link span that keeps the URL and link styling but draws the text without an underline.
 */
public class NoUnderlineUrlSpan extends URLSpan
{
	public NoUnderlineUrlSpan(String url)
	{
		super(url);
	}
	
	/**
	 * Replaces all URL spans within the given string by spans with no underline.
	 * @return text with no underlines in the links
	 */
	public static CharSequence stripUnderlines(CharSequence inputString)
	{
		SpannableString s = new SpannableString(inputString);
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans)
		{
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			NoUnderlineUrlSpan newSpan = new NoUnderlineUrlSpan(span.getURL());

			// The old span is removed before the new one is set over the same range, so each link
			// ends up with exactly one span.
			s.removeSpan(span);
			s.setSpan(newSpan, start, end, 0);
		}
		return s;
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		super.updateDrawState(ds);
		// Runs after the base styling, so the link color stays and only the underline is turned
		// off.
		ds.setUnderlineText(false);
	}
}
