/*
 * Shows a single message in a dialog with no title and a transparent window background.
 * newInstance stores the message in the arguments, and onCreateView reads it back into the
 * layout's message view.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
 * Simple fragment that shows a single dialog with a message.
 */

public class MessageDialogFragment extends DialogFragment
{

	public static MessageDialogFragment newInstance(String message)
	{
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);

		fragment.setArguments(args);

		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		// Removes the title bar and clears the window background so the custom layout supplies the
		// visible frame.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.alert_dialog_custom, container, false);

		TextView messageView = rootView.findViewById(R.id.message);

		// Without arguments, the message view keeps whatever text the layout gives it.
		if (getArguments() != null)
		{
			messageView.setText(getArguments().getString("message"));
		}

		return rootView;
	}
}
