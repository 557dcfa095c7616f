/*
 * Shows a titled text section whose body is parsed as HTML, with links left tappable.
 */
package app.review;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tortenix.parentapp.R;

import app.ui.NoUnderlineUrlSpan;
import app.dropdown.DropdownHolder;

public class DescriptionViewHolder extends DropdownHolder<DescriptionItem> {
    private final TextView titleView;
    private final TextView textView;

    public DescriptionViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.description_title);
        this.textView = (TextView) itemView.findViewById(R.id.description_text);
        // Without a movement method, links in the HTML body would not respond to taps. It is set
        // once here because it does not depend on the bound item.
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void bind(DescriptionItem dataModel) {
        this.titleView.setText(dataModel.title);
        // The body is parsed by Html.fromHtml and then passed through stripUnderlines before
        // display.
        this.textView.setText(NoUnderlineUrlSpan.stripUnderlines(Html.fromHtml(dataModel.text)));
    }
}
