package app.ui;

/**
 * Fragment that shows a dialog with a message and one button.
 */

public class OneButtonDialogFragment extends ButtonDialogFragment
{
	private OneButtonListener listener;

	/**
	 * The listener is kept only in a field, not in the arguments bundle.
	 */
	public static OneButtonDialogFragment create(String message, String button1, OneButtonListener listener)
	{
		OneButtonDialogFragment fragment = new OneButtonDialogFragment();

		ButtonDialogFragment.withMessageAndButton(fragment, message, button1);

		fragment.setListener(listener);

		return fragment;
	}

	@Override
	public void onFirstButtonClick()
	{
		// With no listener the button only closes the dialog.
		if (listener != null)
		{
			listener.onConfirm();
		}
	}

	/**
	 * No second label is ever passed, so the second button stays hidden and this is not reached.
	 */
	@Override
	public void onSecondButtonClick()
	{ }

	public void setListener(OneButtonListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Interface to be implemented by those listening for click events from the dialog.
	 */
	public interface OneButtonListener
	{
		void onConfirm();
	}
}
