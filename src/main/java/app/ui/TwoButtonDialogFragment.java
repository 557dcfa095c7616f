package app.ui;

/**
 * Fragment that shows a dialog with a message and two buttons.
 */

public class TwoButtonDialogFragment extends ButtonDialogFragment
{
	private TwoButtonListener listener;

	public static TwoButtonDialogFragment create(String message, String button1, String button2,
												 TwoButtonListener listener)
	{
		TwoButtonDialogFragment fragment = new TwoButtonDialogFragment();

		// A null or empty second label still gives a single-button dialog.
		ButtonDialogFragment.withMessageAndTwoButtons(fragment, message, button1, button2);

		fragment.setListener(listener);

		return fragment;
	}

	@Override
	public void onFirstButtonClick()
	{
		// The dialog is already dismissed when this runs. With no listener the click only closes
		// it.
		if (listener != null)
		{
			listener.onFirstClick();
		}
	}

	@Override
	public void onSecondButtonClick()
	{
		if (listener != null)
		{
			listener.onSecondClick();
		}
	}

	public void setListener(TwoButtonListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Interface to be implemented by those listening for click events from the dialog.
	 */
	public interface TwoButtonListener
	{
		void onFirstClick();
		void onSecondClick();
	}
}
