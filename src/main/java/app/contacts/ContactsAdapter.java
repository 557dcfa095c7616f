/*
 * Turns a list of contacts into RecyclerView rows of three kinds: single-letter headers, contact
 * names and a trailing loading row. showAlphabetical and showNewest both go through rebuildItems,
 * which rebuilds the shared items list and then reports the changed ranges. setLoadingFooter and
 * clearItems edit the same list directly. The view type numbers from getItemViewType (0 letter, 1
 * contact, 2 progress) must match the cases in onCreateViewHolder.
 */
package app.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.parent.data.model.contacts.Contact;
import com.tortenix.parentapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds all rows in display order: String letter headers, Contact rows and ProgressItem
     * markers. getItemViewType and onBindViewHolder tell them apart only by instanceof.
     */
    private ArrayList<Object> items = new ArrayList<>();

    /** Sorts contacts and interleaves headers/progress items into the list. */
    private void rebuildItems(ArrayList<Contact> newItems, boolean alphabetical, boolean addHeaders, boolean hasMorePages) {
        // The old size is read before clearing so the notify calls at the end can compare the old
        // and new row counts.
        int currentItemCount = items.size();
        items.clear();
        if(alphabetical) {
            // Sorts the caller's list in place by String.compareTo on the names, which orders by
            // character code, so 'Zoe' comes before 'adam'.
            Collections.sort(newItems, new Comparator<Contact>() {
                @Override
                public int compare(Contact contact1, Contact contact2) {
                    return contact1.getFirstAndLastName().compareTo(contact2.getFirstAndLastName());
                }
            });
        }
        if(addHeaders) {
            // build with alphabetical header
            String currentLetter = "";
            for (Contact contact : newItems) {
                // Track letter (if any)
                if (contact.getFirstAndLastName() != null && contact.getFirstAndLastName().length() != 0) {
                    // The header is the name's first character as written, case included. For
                    // example, 'Al', 'Ann', 'Bo' give rows A, Al, Ann, B, Bo, while 'anna' would
                    // get its own header 'a'.
                    String letter = Character.toString(contact.getFirstAndLastName().charAt(0));
                    if (!currentLetter.equals(letter)) {
                        // Add letter
                        items.add(letter);
                        // Set new current letter
                        currentLetter = letter;
                    }
                    // Add contact
                    items.add(contact);
                } else {
                    // No name - add contact and start a new letter group
                    items.add(contact);
                    // Clearing the letter makes the next named contact open a header again, so
                    // 'Al', a nameless contact, 'Ann' give rows A, Al, nameless, A, Ann.
                    currentLetter = "";
                }
            }
        } else {
            items.addAll(newItems);
        }
        if(hasMorePages) {
            // The progress row is appended last, which setLoadingFooter relies on because it
            // inspects only the final item.
            items.add(new ProgressItem());
        }
        int newItemCount = items.size();
        // Example: 5 old rows and 8 new rows mark rows 0 to 4 changed and insert 3 rows at
        // position 5. With 8 old rows and 5 new ones, 3 rows are removed from position 5.
        if(currentItemCount < newItemCount) {
            // the kept rows may hold other items after sorting; add between current and new
            notifyItemRangeChanged(0, currentItemCount);
            notifyItemRangeInserted(currentItemCount, newItemCount - currentItemCount);
        } else if(newItemCount < currentItemCount) {
            // fewer rows (such as the load-more row)
            notifyItemRangeRemoved(newItemCount, currentItemCount - newItemCount);
        } else {
            // new list is same size - just replace
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * Does nothing on an empty list, so no zero-length removal is reported.
     */
    public void clearItems() {
        if(items.size() > 0) {
            int currentItemCount = items.size();
            items.clear();
            notifyItemRangeRemoved(0, currentItemCount);
        }
    }

    /**
     * Returns null for header and progress rows and for positions at or past the end; the
     * fragment's click handler uses this to ignore taps on rows that are not contacts.
     */
    public Contact getContactAt(int position) {
        if(items.size() > position) {
            Object item = items.get(position);
            if(item instanceof Contact) {
                return (Contact) item;
            }
        }
        return null;
    }

    public void showAlphabetical(ArrayList<Contact> contacts, boolean hasNextPage) {
        rebuildItems(contacts, true, true, hasNextPage);
    }

    public void showNewest(ArrayList<Contact> contacts, boolean hasNextPage) {
        rebuildItems(contacts, false, false, hasNextPage);
    }

    public void setLoadingFooter(boolean loading) {
        Object last = items.isEmpty() ? null : items.get(items.size() - 1);
        // Acts only when the footer state differs, so repeated calls add or remove at most one
        // footer. An empty list has no footer.
        if(loading != last instanceof ProgressItem) {
            if(loading) {
                // Show Progress
                items.add(new ProgressItem());
                notifyItemInserted(getItemCount() - 1);
            } else {
                // Hide Progress
                items.remove(items.size() - 1);
                // After the removal, the count equals the footer's former index. For example, 6
                // rows with the footer at 5 leave 5 rows, and position 5 is reported removed.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a ProgressItem nor a Contact, meaning the String headers, maps
        // to 0.
        return items.get(position) instanceof ProgressItem ? 2 : (items.get(position) instanceof Contact ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Progress rows fall through both branches, since they have nothing to bind.
        if(viewHolder instanceof LetterViewHolder) {
            LetterViewHolder letterViewHolder = (LetterViewHolder) viewHolder;
            letterViewHolder.bindLetter((String) items.get(pos));
        } else if (viewHolder instanceof ContactViewHolder){
            ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
            contactViewHolder.bindContact((Contact) items.get(pos));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case 0:
                return new ContactsAdapter.LetterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_letter, parent, false));
            case 1:
                return new ContactsAdapter.ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_name, parent, false));
            case 2:
                return new ContactsAdapter.ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_progress, parent, false));
        }
        return null;
    }

    /**
     * Marker with no state; only its type matters, for the view type and the footer checks.
     */
    private class ProgressItem{
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public ContactViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.item_contact_name);
        }

        private void bindContact(Contact contact) {
            nameText.setText(contact.getFirstAndLastName());
        }
    }

    public class LetterViewHolder extends RecyclerView.ViewHolder {

        private TextView letterText;

        public LetterViewHolder(View v) {
            super(v);
            letterText = (TextView) v.findViewById(R.id.item_contact_letter);
        }

        private void bindLetter(String entry) {
            letterText.setText(entry);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }
}
