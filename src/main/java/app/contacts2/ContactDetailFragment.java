/*
 * Shows one contact's name, optional call history, phone numbers and email addresses in a
 * scrolling list. The factory stores the contact id and an optional call id in the arguments;
 * onCreate reads them back and asks the shared repository to fetch that contact's objects. The
 * observer registered in onResume and removed in onPause receives the results. On each change it
 * either shows the loading view or rebuilds the rows. Every row it inserts is tracked so that a
 * rebuild removes only those rows.
 */
package app.contacts2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.ParentDataRepository;

import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.calls.PhoneCall;
import com.tortenix.parent.data.model.contacts.Contact;
import com.tortenix.parentapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ContactDetailFragment extends Fragment
{
	// The UI
	private View backButton;
	private TextView nameView;
	private View loadingView;
	private LinearLayout contactListLayout;
	private View contentContainer;
	
	/**
	 * Told when the back button is pressed; while it is null, a back click does nothing.
	 */
	private BackListener listener;

	/**
	 * Hour without padding plus an AM/PM marker, used for each call entry row.
	 */
	@SuppressLint("SimpleDateFormat")
	private final static DateFormat timeFormat = new SimpleDateFormat("h:mm a");
	/**
	 * Full month name, unpadded day and four-digit year, used for the call history header.
	 */
	@SuppressLint("SimpleDateFormat")
	private final static DateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy");

	/**
	 * -1 means no contact: onCreate then skips the fetch, and onResume and onPause skip the
	 * observer.
	 */
	private long contactId;
	/**
	 * Null when no particular call was given; it is passed to the fetch as is.
	 */
	private Long phoneCallId;
	
	/**
	 * Views this fragment has added to contactListLayout, so clearInfoRows removes exactly these
	 * and leaves the layout's own children alone.
	 */
	private ArrayList<View> addedViews = new ArrayList<>();
	
	public static ContactDetailFragment newInstance(long contactId)
	{
		return newInstanceWithCall(contactId, null);
	}
	
	/**
	 * A Bundle cannot hold a null long, so a null call id is stored as -1 and onCreate turns -1
	 * back into null. For the same reason, a real call id of -1 cannot be passed.
	 */
	public static ContactDetailFragment newInstanceWithCall(long contactId, Long phoneCallId)
	{
		ContactDetailFragment fragment = new ContactDetailFragment();
		Bundle args = new Bundle();
		args.putLong("extra_contact_id", contactId);
		args.putLong("extra_phone_call_id", phoneCallId != null ? phoneCallId : -1);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public void setListener(BackListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Starts at -1 so that a fragment created without arguments stays in the no-contact state.
		contactId = -1;
		if (getArguments() != null)
		{
			contactId = getArguments().getLong("extra_contact_id", -1);
			phoneCallId = getArguments().getLong("extra_phone_call_id", -1);
			// Restores the null that newInstanceWithCall encoded as -1.
			if (phoneCallId == -1)
			{
				phoneCallId = null;
			}
		}

		if (contactId != -1)
		{
			// Starts the fetch. Results are read through callback, which onResume registers for the
			// same contact id.
			ParentDataRepository.getInstance().fetchObjectsForContact(contactId, phoneCallId);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_safer_text_contact, container, false);

		backButton = rootView.findViewById(R.id.safer_text_contact_back);
		loadingView = rootView.findViewById(R.id.safer_text_loading);
		contentContainer = rootView.findViewById(R.id.safer_text_contact_list_layout_container);
		contactListLayout = rootView.findViewById(R.id.safer_text_contact_list_layout);
		nameView = rootView.findViewById(R.id.safer_text_contact_name);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null)
				{
					listener.onBack();
				}
			}
		});

		return rootView;
	}

	/**
	 * Sets the name, drops the old rows, then adds the call block followed by numbered rows. Two
	 * phone numbers and one email give "phone 1", "phone 2", "email 1" in that order.
	 */
	private void populateContact(Contact contact, ArrayList<PhoneCall> phoneCalls)
	{
		nameView.setText(contact.getFirstAndLastName());

		clearInfoRows();
		addCallHistory(phoneCalls);

		for (int i = 0; i < contact.getPhoneNumbers().size(); i++)
		{
			addInfoRow("phone " + (i + 1), contact.getPhoneNumbers().get(i));
		}
		for (int i = 0; i < contact.getEmails().size(); i++)
		{
			addInfoRow("email " + (i + 1), contact.getEmails().get(i));
		}
	}

	/**
	 * The loading view and the content container are always set to opposite visibility.
	 */
	private void showLoading(boolean isLoading)
	{
		loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		contentContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
	}

	/**
	 * Inflated against contactListLayout without attaching, so the row gets that parent's layout
	 * params. It is then added and recorded for clearInfoRows.
	 */
	private void addInfoRow(String title, String value)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View newRow = inflater.inflate(R.layout.item_contact_number, contactListLayout, false);
		((TextView) newRow.findViewById(R.id.item_contact_number_type)).setText(title);
		((TextView) newRow.findViewById(R.id.item_contact_number_value)).setText(value);
		
		contactListLayout.addView(newRow);
		addedViews.add(newRow);
	}

	/**
	 * Adds a date header, one entry per call and a closing separator. A null or empty list adds
	 * nothing at all, not even the separator.
	 */
	private void addCallHistory(ArrayList<PhoneCall> calls)
	{
		if (calls == null || calls.isEmpty())
		{
			return;
		}

		String incomingLabel = getString(R.string.safer_text_contact_info_incoming_call);
		String outgoingLabel = getString(R.string.safer_text_contact_info_outgoing_call);

		LayoutInflater inflater = LayoutInflater.from(getContext());

		TextView dateView = (TextView)inflater.inflate(R.layout.item_contact_calls_date, contactListLayout, false);
		// The header takes its date from the first call only. Later calls are listed under it even
		// if they fall on another day.
		dateView.setText(dateFormat.format(calls.get(0).getTimestamp()));
		contactListLayout.addView(dateView);
		addedViews.add(dateView);

		for (PhoneCall call : calls)
		{
			View newView = inflater.inflate(R.layout.item_contact_calls_entry, contactListLayout, false);
			((TextView) newView.findViewById(R.id.item_contact_calls_entry_timestamp)).setText(timeFormat.format(call.getTimestamp()));
			((TextView) newView.findViewById(R.id.item_contact_calls_entry_direction)).setText(call.isOutgoing() ? outgoingLabel : incomingLabel);
			((TextView) newView.findViewById(R.id.item_contact_calls_entry_duration)).setText(call.getDuration());

			contactListLayout.addView(newView);
			addedViews.add(newView);
		}

		View separator = inflater.inflate(R.layout.layout_separator, contactListLayout, false);
		contactListLayout.addView(separator);
		addedViews.add(separator);
	}

	/**
	 * Removing only the tracked views and then clearing the list keeps repeated updates from
	 * stacking duplicate rows.
	 */
	private void clearInfoRows()
	{
		for (View row : addedViews)
		{
			contactListLayout.removeView(row);			
		}
		
		addedViews.clear();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Registration here is paired with removal in onPause for the same contact id.
		if (contactId != -1 && callback != null)
		{
			ParentDataRepository.getInstance().getObjectsFor(contactId).addObserver(callback);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		if (contactId != -1)
		{
			ParentDataRepository.getInstance().getObjectsFor(contactId).removeObserver(callback);
		}
	}

	/**
	 * Shows loading while the value is null or still loading. Otherwise it hides loading and fills
	 * the view from the first contact found, along with any phone calls in the same list.
	 */
	private ParentDataRepository.ValueObserver<ArrayList<ParentDynamicObject>> callback = new ParentDataRepository.ValueObserver<ArrayList<ParentDynamicObject>>()
	{
		@Override
		public void onChanged(ParentDataRepository.ObservableValue<ArrayList<ParentDynamicObject>> observableValue)
		{
			if (observableValue.getValue() != null && !observableValue.isLoading())
			{
				showLoading(false);

				ArrayList<Contact> contacts = ParentDynamicObject.findContacts(observableValue.getValue());
				ArrayList<PhoneCall> phoneCalls = ParentDynamicObject.findPhoneCalls(observableValue.getValue());

				// When no contact is found, loading is still hidden but the earlier rows and name
				// stay as they were.
				if (contacts != null && contacts.size() > 0)
				{
					populateContact(contacts.get(0), phoneCalls);
				}
			}
			else
			{
				showLoading(true);
			}
		}
	};

	/**
	 * Implemented by the host to handle the back button.
	 */
	public interface BackListener
	{
		void onBack();
	}
}
