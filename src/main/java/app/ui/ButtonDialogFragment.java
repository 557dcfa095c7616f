/*
 * Shows a message and one or two buttons in a dialog with no title and a transparent window
 * background. The static helpers write the texts into the arguments of an instance the caller
 * supplies, so subclasses can create themselves and pass in. Each button click dismisses the
 * dialog, then calls an overridable hook. The second button appears only when its label is
 * non-empty.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.common.R;

/**
 * Dialog Fragment that shows a dialog with a message, one or two buttons.
 */

public class ButtonDialogFragment extends DialogFragment
{
	/**
	 * Passes a null second label, which onCreateView treats as no second button.
	 */
	public static ButtonDialogFragment withMessageAndButton(ButtonDialogFragment target, String message, String button1)
	{
		return withMessageAndTwoButtons(target, message, button1, null);
	}

	/**
	 * Replaces any existing arguments on target and returns the same instance for chaining.
	 */
	public static ButtonDialogFragment withMessageAndTwoButtons(ButtonDialogFragment target, String message, String button1, String button2)
	{
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("button1", button1);
		args.putString("button2", button2);

		target.setArguments(args);

		return target;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		// Removes the title bar and clears the window background so only the custom layout's own
		// background shows.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	/**
	 * Called when the first button is clicked.
	 */
	public void onFirstButtonClick()
	{

	}

	/**
	 * Called when the second button is clicked. Only called if there is more than one button
	 * specified
	 */
	public void onSecondButtonClick()
	{

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.alert_dialog_custom_buttons, container, false);

		TextView messageView = rootView.findViewById(R.id.message);
		TextView button1View = rootView.findViewById(R.id.button1);
		TextView button2View = rootView.findViewById(R.id.button2);

		messageView.setText(getArguments().getString("message"));

		button1View.setText(getArguments().getString("button1"));
		button1View.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Dismisses first, so the hook runs after the dialog has been asked to close.
				dismiss();
				onFirstButtonClick();
			}
		});

		String button2 = getArguments().getString("button2");
		// isEmpty counts both null and "" as empty, so either hides the second button.
		if (!TextUtils.isEmpty(button2))
		{
			button2View.setVisibility(View.VISIBLE);
			button2View.setText(button2);
			button2View.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dismiss();
					onSecondButtonClick();
				}
			});
		}
		else
		{
			button2View.setVisibility(View.GONE);
		}

		return rootView;
	}
}
