/*
 * Binds PopupActivity's annotated views through ButterKnife. The constructor finds each required
 * view by id and assigns it to the activity's package-private fields, and unbind sets those fields
 * back to null.
 */
package com.tortenix.parent.view.popup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tortenix.parentapp.R;

import butterknife.internal.Utils;

public class PopupActivity_ViewBinding implements Unbinder {
    private PopupActivity target;

    public PopupActivity_ViewBinding(PopupActivity target, View source) {
        this.target = target;
        // A required lookup fails with an error naming the field when the id is missing or the
        // view has the wrong type.
        target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", TextView.class);
        target.noButton = Utils.findRequiredViewAsType(source, R.id.no_message, "field 'noButton'", TextView.class);
        target.buttonDivider = Utils.findRequiredView(source, R.id.button_divider, "field 'buttonDivider'");
        target.yesButton = Utils.findRequiredViewAsType(source, R.id.yes_message, "field 'yesButton'", TextView.class);
    }

    public void unbind() {
        PopupActivity target = this.target;
        // Calling unbind twice throws, because the first call clears target.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.messageBody = null;
            target.noButton = null;
            target.buttonDivider = null;
            target.yesButton = null;
        }
    }
}
