/*
 * Binds a DropdownEntry to a row's text view. On a tap, it runs that entry with the Activity found
 * behind the view's context.
 */
package app.dropdown;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.tortenix.parent.view.utils.NotificationTextView;
import com.tortenix.parentapp.R;

public class DropdownViewHolder extends DropdownHolder<DropdownEntry> {

    NotificationTextView textView;

    public DropdownViewHolder(View v) {
        super(v);

        textView = v.findViewById(R.id.dropdown_text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // getItem() is the entry last bound. run receives null if no Activity is found in
                // the context chain.
                getItem().run(findActivity(v.getContext()));
            }
        });
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity appears. Returns null for a null
     * context or for one that is neither an Activity nor a wrapper.
     */
    private static Activity findActivity(Context context) {
        if (context == null) return null;

        if (context instanceof Activity) return (Activity) context;

        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    @Override
    public void bind(DropdownEntry item) {
        textView.setText(item.title);
        // The icon goes in the left or the right drawable slot according to side. With any other
        // side, no icon is shown.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                item.side == DropdownEntry.GRAVITY_LEFT ? item.iconRes : 0,
                0,
                item.side == DropdownEntry.GRAVITY_RIGHT ? item.iconRes : 0,
                0);

        textView.setShowStar(item.notified);
        textView.setPos(item.position);
    }
}
