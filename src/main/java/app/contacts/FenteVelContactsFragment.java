/*
 * Shows contacts in a paged list loaded through the shared ParentDataRepository, and puts an info
 * screen, a contact detail or a banner into child fragment containers. onCreateView builds the
 * views, sets the sort order and requests the first page. onResume registers three repository
 * observers and onPause removes them, so updates reach the views only between those calls.
 * contactsObserver turns page updates into the loading state, an info screen or adapter content.
 * The two device observers set demo suspension, the import button and the new-content notice. The
 * endless scroll listener requests further pages in the current sortOrder. The fields loading,
 * isIosDevice and hasMorePages are shared between these callbacks and decide what is visible. Back
 * presses and clearFragments close child fragments in the order banner, info screen, detail.
 */
package app.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts2.ContactDetailFragment;
import app.core.ParentDataRepository;
import app.core.SessionManager;
import banner.BannerFragment;
import events.DeviceActionEvent;
import infoscreen.InfoScreenFragment;
import utils.EndlessScrollListener;
import utils.RecyclerItemClickListener;
import utils.UrlOpener;

import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.contacts.Contact;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parent.view.fentevel.import_button.ImportButtonFragment;
import com.tortenix.parent.view.utils.SafeLinearLayoutManager;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

/**
 * Screen for browsing FenteVel contacts, with InfoScreen handling, device monitoring, and sort modes.
 */
public class FenteVelContactsFragment extends ImportButtonFragment implements ContactDetailFragment.BackListener, InfoScreenFragment.InfoScreenListener, BannerFragment.BannerListener {

    /**
     * Starts true and is updated only by setLoadingState. deviceInfoObserver reads it so the
     * new-content button stays hidden while the list is loading.
     */
    private boolean loading = true;
    /**
     * Set from the repository's canLoadMore when contacts arrive, and reset to true when a fresh
     * first page starts loading. The scroll listener reads it to decide between requesting a page
     * and dropping the footer.
     */
    private boolean hasMorePages = true;
    /**
     * Updated from the device's OS by deviceInfoObserver. The new-content button is shown only for
     * an iOS device.
     */
    private boolean isIosDevice = false;
    /**
     * Comes from the fragment arguments and is passed with the first-page request in onCreateView.
     */
    private boolean reloadRequested = false;
    private TextView titleText;
    private View loadingView;
    private View newContentContainer;
    private View newContentAvailableView;
    private RecyclerView contactsRecycler;
    private ImportButton importButton;
    private ContactsAdapter contactsAdapter;
    private ContactDetailFragment contactDetailFragment;
    private InfoScreenFragment infoScreenFragment;
    private BannerFragment topFragment;
    private EndlessScrollListener scrollListener;
    private SafeLinearLayoutManager layoutManager;
    /**
     * Assigned ALPHA in setupOrderPicker, which onCreateView calls before the first load request,
     * so toQuery always receives a value there.
     */
    private SortOrder sortOrder;

    /** Toggle between A-Z alphabetical and newest sort, then reloads. */
    private void toggleSortOrder() {
        if (sortOrder == SortOrder.ALPHA) {
            sortOrder = SortOrder.NEWEST;
        } else {
            sortOrder = SortOrder.ALPHA;
        }
        // Only the request is made here. The list changes when contactsObserver receives the
        // resulting pages and showContacts picks the adapter mode from the new sortOrder.
        ParentDataRepository.getInstance().loadContacts(false, SortOrder.toQuery(sortOrder), true);
    }

    /** Updates contact list when paginated data changes. Handles info screens. */
    private ParentDataRepository.PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject> contactsObserver = new ParentDataRepository.PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject>() {
        @Override
        public void onPageChanged(ParentDataRepository.PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> pages) {
            // The loading state is chosen when there is no value yet, or when a load is running
            // with no earlier page, i.e. a first page. Loading a later page keeps the rows on
            // screen.
            if(pages.getValue() == null || (pages.isLoading() && !pages.hasPrevPage())) {
                // loading state
                setLoadingState(true);
                if(contactsAdapter != null) {
                    contactsAdapter.clearItems();
                }
                removeInfoScreenFragment();
                // Resetting the scroll listener and scrolling to the top lets the new first page
                // start at position 0 and page from there again.
                scrollListener.reset();
                contactsRecycler.scrollToPosition(0);
                hasMorePages = true;
            } else {
                // content or info screen
                if(ParentDynamicObject.hasInfoScreen(pages.getValue())) {
                    InfoScreen infoScreen = ParentDynamicObject.findFenteVelInfoScreen(pages.getValue());
                    if(infoScreen != null && infoScreen.getFormat() != null) {
                        showInfoScreen(infoScreen);
                    }
                } else {
                    // hasMorePages is stored before the rows are built so the scroll listener sees
                    // the same value that decided the footer.
                    hasMorePages = pages.canLoadMore();
                    showContacts(ParentDynamicObject.findContacts(pages.getValue()), hasMorePages);
                }
            }
        }
    };

    /** Updates suspension, import state and new-content visibility from the device info. */
    private ParentDataRepository.ValueObserver<FenteVelDeviceInfo> deviceInfoObserver = new ParentDataRepository.ValueObserver<FenteVelDeviceInfo>() {
        @Override
        public void onChanged(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> device) {
            // In demo mode the device value is not read, so the button visibility uses whatever
            // isIosDevice already held.
            if(SessionManager.getInstance().getCurrentUser().isDemo()) {
                // Demo mode
                setSuspended(true);
                newContentContainer.setVisibility(loading || !isIosDevice ? View.GONE : View.VISIBLE);
            } else {
                // Main mode
                setSuspended(false);
                // Without a device value, only the suspension is lifted; the import state and the
                // button keep their previous state.
                if(device != null && device.getValue() != null) {
                    // The comparison ignores case, so "iOS" and "IOS" both count as iOS.
                    isIosDevice = device.getValue().getOs().equalsIgnoreCase("ios");
                    setImportActive(isIosDevice);
                    newContentContainer.setVisibility(isIosDevice && !loading ? View.VISIBLE : View.GONE);
                }
            }
        }
    };

    /** Shows the new-content notice when the selected device has new contacts, otherwise reloads the list. */
    private ParentDataRepository.ValueObserver<FenteVelDeviceInfo> newContentObserver = new ParentDataRepository.ValueObserver<FenteVelDeviceInfo>() {
        @Override
        public void onChanged(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> device) {
            // Acts only when the update is for the selected device and reports a positive count of
            // new contacts.
            if(device != null && device.getValue() != null && ParentDataRepository.getInstance().isSelectedDevice(device.getValue().getId()) && device.getValue().getContactsNew() > 0) {
                // With contacts already on screen, a notice is offered instead of replacing the
                // list under the user. The list reloads right away when it is empty or at its
                // top.
                if(contactsAdapter != null && contactsAdapter.getItemCount() > 0 && (layoutManager == null || layoutManager.findFirstVisibleItemPosition() != 0)) {
                    newContentAvailableView.setVisibility(View.VISIBLE);
                } else {
                    ParentDataRepository.getInstance().loadContacts(false, SortOrder.toQuery(sortOrder), true);
                }
            }
        }
    };

    /** Removes InfoScreen fragment from view. */
    private void removeInfoScreenFragment() {
        if(infoScreenFragment != null) {
            // The field is cleared after removal so that back presses and clearFragments skip
            // it later.
            getChildFragmentManager().beginTransaction().remove(infoScreenFragment).commit();
            infoScreenFragment = null;
        }
    }

    /** Handles device action events. */
    @Override
    public void onPermissionResult(DeviceActionEvent event) {
        // Three outcomes: an import event starts the inherited loading dialog, a reinstall event
        // launches reinstallation for the selected child and device, and any other event shows its
        // URL.
        if(event.isImport()) {
            // With no loadingDialog, an import event does nothing.
            if(loadingDialog != null) {
                loadingDialog.start();
            }
        } else if(event.isReinstall()) {
            AddDeviceStep2Activity.launchReinstall(getActivity(), getString(R.string.reinstall_child_app), true, ParentDataRepository.getInstance().getSelectedChild().getValue(), ParentDataRepository.getInstance().getSelectedDevice().getValue());
        } else {
            // The event's openInApp flag decides between an inline banner and opening the URL.
            showTopContent(event.url, event.openInApp);
        }
    }

    /** Result 9001 of request 9000 is not passed on. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9000 && resultCode == 9001) {
            // nothing to do
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private enum SortOrder {
        ALPHA,
        NEWEST;

        public static String toQuery(SortOrder sortOrder) {
            switch (sortOrder) {
                case NEWEST:
                    return "import_timestamp";
                case ALPHA:
                    return "alpha";
            }
            return null;
        }
    }

    /** Creates fragment instance with optional reload flag. */
    public static FenteVelContactsFragment newInstance(boolean reload) {
        // The flag travels in the argument Bundle under "extra_reload", which the fragment manager
        // keeps when it re-creates the fragment, and onCreate reads it back.
        FenteVelContactsFragment fragment = new FenteVelContactsFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_reload", reload);
        fragment.setArguments(args);
        return fragment;
    }

    /** Reads reload flag from arguments. */
    @Override
    public void onCreate(Bundle instate) {
        super.onCreate(instate);
        // Without arguments, reloadRequested keeps its default of false.
        if(getArguments() != null) {
            reloadRequested = getArguments().getBoolean("extra_reload");
        }
    }

    /** Dismisses contact detail and returns to list. */
    @Override
    public void onBack() {
        if(contactDetailFragment != null) {
            getChildFragmentManager().beginTransaction().remove(contactDetailFragment).commit();
            // Clearing the field lets handleBackPress and clearFragments skip a detail that is
            // already gone.
            contactDetailFragment = null;
        }
    }

    /** Inflates layout and sets up RecyclerView with scroll listener and click handling. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle instate) {
        View v = inflater.inflate(R.layout.fragment_safer_text_contacts, parent, false);
        titleText = (TextView) v.findViewById(R.id.layout_safer_text_title);
        loadingView = v.findViewById(R.id.safer_text_loading);
        contactsRecycler = (RecyclerView) v.findViewById(R.id.safer_text_contacts_recycler);
        newContentContainer = v.findViewById(R.id.safer_text_button_new_content_container);
        importButton = (ImportButton) v.findViewById(R.id.safer_text_button_new_content);
        newContentAvailableView = v.findViewById(R.id.safer_text_new_content_available);
        // The new-content notice starts hidden; newContentObserver shows it and setLoadingState
        // hides it again.
        newContentAvailableView.setVisibility(View.GONE);
        orderPickerWrapper = v.findViewById(R.id.safer_text_contacts_order_picker_wrapper);
        orderPickerText = (TextView) v.findViewById(R.id.safer_text_contacts_order_picker_text);
        rowOrderWrapper = v.findViewById(R.id.row_contacts_order_wrapper);
        orderWrapperText = (TextView) v.findViewById(R.id.row_contacts_order_wrapper_text);
        // Must run after the picker views above are found, since it attaches listeners to them,
        // and before the first load request, which needs sortOrder.
        setupOrderPicker();

        bindImportButton(importButton);
        contactsAdapter = new ContactsAdapter();
        layoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        scrollListener = new EndlessScrollListener(layoutManager){
            @Override
            public void onLoadMore(int page) {
                // The work is posted to run after the current scroll callback, because
                // RecyclerView does not allow adapter changes from inside one.
                contactsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(hasMorePages) {
                            contactsAdapter.setLoadingFooter(true);
                            // Shows the footer first so the user sees progress while the next page
                            // is requested in the current order.
                            ParentDataRepository.getInstance().loadContacts(false, SortOrder.toQuery(sortOrder), false);
                        } else {
                            contactsAdapter.setLoadingFooter(false);
                        }
                    }
                });
            }
            @Override
            public void stopScrolling() {
                contactsRecycler.stopScroll();
            }
        };
        contactsRecycler.setLayoutManager(layoutManager);
        contactsRecycler.addOnScrollListener(scrollListener);
        contactsRecycler.setAdapter(contactsAdapter);
        contactsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), contactsRecycler, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on header or progress rows give null and are ignored.
                Contact contact = contactsAdapter.getContactAt(position);
                if(contact != null) {
                    openContactDetail(contact);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        newContentAvailableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the notice reloads the list in the current order, the same request
                // newContentObserver makes when the list is empty or at its top.
                ParentDataRepository.getInstance().loadContacts(false, SortOrder.toQuery(sortOrder), true);
            }
        });

        // request contacts data first page
        ParentDataRepository.getInstance().loadContacts(false, SortOrder.toQuery(sortOrder), this.reloadRequested);

        return v;
    }

    public void openContactDetail(Contact contact) {
        if(contact.getId() == 0) {
            // Contact without id
            return;
        }
        // Only the latest detail fragment is tracked, and onBack and clearFragments remove
        // only that one.
        contactDetailFragment = ContactDetailFragment.newInstance(contact.getId());
        // Registering this fragment routes the detail's back action to onBack, which removes it
        // and clears the field.
        contactDetailFragment.setListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_contacts_fragment_container, contactDetailFragment).commit();
    }

    /** Dismisses info screen and reloads contacts. */
    @Override
    public void onInfoClosed() {
        removeInfoScreenFragment();
        // Unlike clearFragments, closing the info screen here also requests the contacts again, so
        // the list replaces the screen.
        ParentDataRepository.getInstance().loadContactsPage(true, SortOrder.toQuery(sortOrder), true, true);
    }

    @Override
    public void onBannerClosed() {
        if(topFragment != null) {
            // The field is cleared so handleBackPress and clearFragments do not try to remove the
            // banner again.
            getChildFragmentManager().beginTransaction().remove(topFragment).commit();
            topFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each observer added here has a matching removal in onPause. An observer added without
        // its removal would keep updating views after the fragment pauses.
        ParentDataRepository.getInstance().getContactPages().addPageObserver(contactsObserver);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().addObserver(deviceInfoObserver);
        ParentDataRepository.getInstance().getLastDeviceInfoState().addObserver(newContentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        ParentDataRepository.getInstance().getContactPages().removePageObserver(contactsObserver);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().removeObserver(deviceInfoObserver);
        ParentDataRepository.getInstance().getLastDeviceInfoState().removeObserver(newContentObserver);
    }

    /** Handles back press: top fragment > info screen > contact detail. */
    @Override
    public boolean handleBackPress() {
        // The banner gets the first chance to consume the press; if it does not, it is closed.
        // Either way the press counts as handled. With no child fragment open, false is returned
        // so the caller handles the press.
        if(topFragment != null) {
            if(!topFragment.handleBackPress()) {
                onBannerClosed();
            }
            return true;
        }else if(infoScreenFragment != null) {
            onInfoClosed();
            return true;
        } else if(contactDetailFragment != null) {
            onBack();
            return true;
        }
        return false;
    }

    /** Closes all child fragments. */
    @Override
    public void clearFragments() {
        if(topFragment != null) {
            onBannerClosed();
        }
        // Uses removeInfoScreenFragment rather than onInfoClosed, so clearing does not trigger a
        // contacts reload.
        if(infoScreenFragment != null) {
            removeInfoScreenFragment();
        }
        if(contactDetailFragment != null) {
            onBack();
        }
    }

    /** Populates list with contacts, updates the loading state, restores scroll. */
    private void showContacts(ArrayList<Contact> contacts, boolean canLoadMore) {
        titleText.setText(getString(R.string.safer_text_contacts_title));
        if(sortOrder == SortOrder.ALPHA) {
            contactsAdapter.showAlphabetical(contacts, canLoadMore);
        } else {
            contactsAdapter.showNewest(contacts, canLoadMore);
        }
        // An empty or null contacts list keeps the loading view up rather than showing an empty
        // list.
        setLoadingState(contacts == null || contacts.size() == 0);

        // Saved scroll state is reapplied once, on the first list update after the tab is shown.
        if(savedScrollState != null) {
            layoutManager.onRestoreInstanceState(savedScrollState);
            savedScrollState = null;
        }
    }

    /** Shows InfoScreen in the contacts container. */
    private void showInfoScreen(InfoScreen infoScreen) {
        infoScreenFragment = InfoScreenFragment.newInstance(getString(R.string.safer_text_contacts_title), infoScreen);
        infoScreenFragment.setListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_contacts_fragment_container, infoScreenFragment).commit();
    }

    /** Shows banner content inline, otherwise opens the content. */
    private void showTopContent(String topContent, boolean isBanner) {
        // Null or empty content is ignored. Banner content replaces whatever is in the top
        // container; any other content is opened as a URL.
        if(topContent != null && topContent.length() > 0) {
            if (isBanner) {
                topFragment = BannerFragment.newInstance(topContent);
                topFragment.setListener(this);
                getChildFragmentManager().beginTransaction().replace(R.id.safer_text_contacts_top_fragment_container, topFragment).commit();
            } else {
                UrlOpener.openUrl(this, topContent);
            }
        }
    }

    /** Toggles loading view, content view, and new-content visibility. */
    private void setLoadingState(boolean loading) {
        // The list and the loading view are shown alternately. The new-content notice is always
        // hidden here, and the button is shown only when not loading and the device is iOS.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        contactsRecycler.setVisibility(loading ? View.GONE : View.VISIBLE);
        newContentContainer.setVisibility(loading || !isIosDevice ? View.GONE : View.VISIBLE);
        newContentAvailableView.setVisibility(View.GONE);
        // Stored for deviceInfoObserver, which uses it for the button visibility on later device
        // updates.
        this.loading = loading;
    }

    /** Saves the list scroll state. */
    @Override
    public android.os.Parcelable saveScrollState() {
        // Returns null before onCreateView has created the layout manager.
        return layoutManager != null ? layoutManager.onSaveInstanceState() : null;
    }

    /**
     * orderPickerWrapper shows the current order and opens the order row. rowOrderWrapper offers
     * the other order and switches to it when tapped.
     */
    private View orderPickerWrapper;
    private View rowOrderWrapper;
    private TextView orderPickerText;
    private TextView orderWrapperText;

    /** Hides the sort order row. */
    private void hideOrderPicker() {
        rowOrderWrapper.setVisibility(View.GONE);
    }

    /** Sets up the sort picker: the picker toggles the order row, the row switches the order and reloads. */
    private void setupOrderPicker() {
        orderPickerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOrderPicker();
            }
        });
        rowOrderWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOrderPicker();
                toggleSortOrder();
                updateOrderLabels();
            }
        });
        // The order resets to alphabetical each time the view is created.
        sortOrder = SortOrder.ALPHA;
        hideOrderPicker();
        updateOrderLabels();
    }

    private void updateOrderLabels() {
        // The picker shows the current order and the row shows the order a tap would switch to.
        // For ALPHA, the picker reads alpha and the row reads newest.
        switch(sortOrder){
            case ALPHA:
                orderPickerText.setText(getString(R.string.safer_text_contacts_order_alpha));
                orderWrapperText.setText(getString(R.string.safer_text_contacts_order_newest));
                break;
            case NEWEST:
                orderWrapperText.setText(getString(R.string.safer_text_contacts_order_alpha));
                orderPickerText.setText(getString(R.string.safer_text_contacts_order_newest));
                break;
        }
    }

    /** Shows the sort order row. */
    private void showOrderPicker() {
        rowOrderWrapper.setVisibility(View.VISIBLE);
    }

    private void toggleOrderPicker() {
        // A second tap on the picker closes the row again.
        if(rowOrderWrapper.getVisibility() == View.VISIBLE) {
            hideOrderPicker();
        } else {
            showOrderPicker();
        }
    }
}
