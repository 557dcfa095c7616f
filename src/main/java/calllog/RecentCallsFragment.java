/*
 * Shows the selected device's phone calls as a paged list, along with an info screen, a banner and
 * a call detail screen layered as child fragments. In onResume it subscribes to three repository
 * observables and removes them in onPause. Call pages either reset the list to its empty state,
 * show an info screen, or go to showCalls. Device info decides whether the import button and the
 * new-content container apply, which only happens for an iOS device with a non-empty list. A
 * new-calls count either reloads from the top or shows an indicator. Scrolling near the end asks
 * the repository for the next page, and hasMore carries the last page's answer to that scroll
 * handler.
 */
package calllog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import banner.BannerFragment;

import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.calls.PhoneCall;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parent.view.fentevel.import_button.ImportButtonFragment;
import com.tortenix.parent.view.utils.SafeLinearLayoutManager;
import com.tortenix.parentapp.R;

import app.contacts2.ContactDetailFragment;

import app.core.ParentDataRepository;
import app.core.ParentDataRepository.ObservableValue;
import app.core.ParentDataRepository.PageObserver;
import app.core.ParentDataRepository.PagedList;
import app.core.ParentDataRepository.ValueObserver;
import app.core.SessionManager;

import events.DeviceActionEvent;

import infoscreen.InfoScreenFragment;

import java.util.ArrayList;

import utils.EndlessScrollListener;
import utils.RecyclerItemClickListener;
import utils.UrlOpener;

/**
 * Display calls on a recycler view
 */

public class RecentCallsFragment extends ImportButtonFragment implements ContactDetailFragment.BackListener,
        InfoScreenFragment.InfoScreenListener, BannerFragment.BannerListener {

    private View loadingView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private CallLogAdapter adapter;
    private SafeLinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private ContactDetailFragment callDetailFragment;
    private View newContentContainer, newContentAvailable;

    /**
     * listEmpty is written only by setEmptyState, and isIos only by the device info listener. Both
     * feed the visibility of newContentContainer. hasMore comes from the latest page, and
     * reloadOnStart comes from the arguments and is passed to the first load.
     */
    private boolean listEmpty = true, hasMore = true, isIos = false, reloadOnStart = false;
    private ImportButton importButton;
    private BannerFragment bannerFragment;
    private InfoScreenFragment infoFragment;

    /**
     * Receives each paged result. It is registered only in onResume, which runs after
     * onCreateView, so the views, adapter and scroll listener it uses exist by then.
     */
    private PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject> callsCallback = new PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject>() {

        @Override
        public void onPageChanged(PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> state) {
            // The empty state is used when there is no value, or when an error arrives with no
            // earlier page. An error while loading a later page falls through and keeps showing
            // what was already loaded.
            if (state.getValue() == null || (state.getError() != null && !state.hasPrevPage())) {
                // This resets everything the paging relies on. The list is emptied, the scroll
                // listener starts again from page one, the view returns to the top, and hasMore is
                // set to true, so the next scroll can request a page again.
                setEmptyState(true);
                if (adapter != null) adapter.clear();
                removeInfoFragment();
                scrollListener.reset();
                recyclerView.scrollToPosition(0);
                hasMore = true;
            } else {
                // An info screen replaces the calls. While one is present the list is not updated,
                // and it is shown only when it has a format.
                if (ParentDynamicObject.hasInfoScreen(state.getValue())) {
                    InfoScreen infoScreen = ParentDynamicObject.findFenteVelInfoScreen(state.getValue());
                    if (infoScreen != null && infoScreen.getFormat() != null) showInfoScreen(infoScreen);
                } else {
                    // hasMore is stored before showCalls, so the next onLoadMore sees this page's
                    // answer.
                    hasMore = state.canLoadMore();
                    ArrayList<PhoneCall> calls = ParentDynamicObject.findPhoneCalls(state.getValue());
                    showCalls(calls, hasMore);
                }
            }
        }
    };

    private ValueObserver<FenteVelDeviceInfo> deviceInfoListener = new ValueObserver<FenteVelDeviceInfo>() {

        @Override
        public void onChanged(ObservableValue<FenteVelDeviceInfo> state) {
            // Demo users get a suspended view. isIos is not updated here, so the container follows
            // the last known value.
            if (SessionManager.getInstance().getCurrentUser().isDemo()) {
                setSuspended(true);
                newContentContainer.setVisibility((listEmpty || !isIos) ? View.GONE : View.VISIBLE);
            } else {
                setSuspended(false);
                if (state != null && state.getValue() != null) {
                    // The OS name is compared with "ios" regardless of case. Only an iOS device
                    // turns the import button on.
                    isIos = state.getValue().getOs().equalsIgnoreCase("ios");
                    setImportActive(isIos);
                    newContentContainer.setVisibility(isIos && !listEmpty ? View.VISIBLE : View.GONE);
                }
            }
        }
    };

    private ValueObserver<FenteVelDeviceInfo> newCallsListener = new ValueObserver<FenteVelDeviceInfo>() {

        @Override
        public void onChanged(ObservableValue<FenteVelDeviceInfo> observable) {
            // Updates for any device other than the selected one are ignored.
            if (observable != null && observable.getValue() != null &&
                    ParentDataRepository.getInstance().isSelectedDevice(observable.getValue().getId())) {

                if (observable.getValue().getPhoneCallsNew() > 0) {
                    // Reloads from the top when nothing is listed or the list is at its top.
                    // Otherwise the list stays as it is and only the indicator is shown.
                    if (adapter == null || adapter.getItemCount() <= 0 ||
                            (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0)) {
                        // This is the same request the indicator's click handler makes.
                        ParentDataRepository.getInstance().loadPhoneCalls(false, true);
                    } else newContentAvailable.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public static RecentCallsFragment newInstance(boolean reloadOnStart) {
        // Builds the fragment through arguments, so the reload flag is restored with the fragment
        // rather than kept in a field that a recreation would lose.
        RecentCallsFragment fragment = new RecentCallsFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putBoolean("extra_reload", reloadOnStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request and result pair is consumed here and never reaches the parent's handler.
        if (requestCode == 9000 && resultCode == 9001) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays false when no arguments were set.
        if (getArguments() != null) reloadOnStart = getArguments().getBoolean("extra_reload");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_safer_text_recent_calls, container, false);
        titleView = (TextView) rootView.findViewById(R.id.layout_safer_text_title);
        loadingView = rootView.findViewById(R.id.safer_text_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.safer_text_calls_recycler);
        newContentContainer = rootView.findViewById(R.id.safer_text_button_new_content_container);
        importButton = (ImportButton) rootView.findViewById(R.id.safer_text_button_new_content);
        newContentAvailable = rootView.findViewById(R.id.safer_text_new_content_available);
        // Stays hidden until newCallsListener finds new calls while the list is scrolled away from
        // the top.
        newContentAvailable.setVisibility(View.GONE);

        bindImportButton(importButton);

        adapter = new CallLogAdapter();
        layoutManager = new SafeLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The work is posted instead of run inline, because RecyclerView rejects adapter
                // changes made during a scroll callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // When more pages exist, a spinner row is added and the next page is
                        // requested. Otherwise any leftover spinner row is removed.
                        if (hasMore) {
                            adapter.setLoading(true);
                            ParentDataRepository.getInstance().loadPhoneCalls(false, false);
                        } else adapter.setLoading(false);
                    }
                });
            }

            @Override
            public void stopScrolling() {
                recyclerView.stopScroll();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the placeholder row yields null and is ignored.
                PhoneCall call = adapter.getCall(position);
                if (call != null) openCallDetail(call);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        newContentAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParentDataRepository.getInstance().loadPhoneCalls(false, true);
            }
        });

        // This first request is made here, but its result only reaches the list through
        // callsCallback once onResume has registered it.
        ParentDataRepository.getInstance().loadPhoneCalls(false, reloadOnStart);

        return rootView;
    }

    @Override
    public void onPermissionResult(DeviceActionEvent event) {
        // The dialog is dismissed, or the reinstall flow starts for the selected child and device,
        // or the event's link is shown.
        if (event.isDismissLoading()) {
            if (loadingDialog != null) loadingDialog.dismiss();
        } else if (event.isReinstall()) {
            AddDeviceStep2Activity.launchReinstall(getActivity(), getString(R.string.reinstall_child_app), true,
                    ParentDataRepository.getInstance().getSelectedChild().getValue(),
                    ParentDataRepository.getInstance().getSelectedDevice().getValue());
        } else showBanner(event.url, event.openInApp);
    }

    @Override
    public boolean handleBackPress() {
        // Order matters: the banner comes first, then the info screen, then the call detail. Back
        // is consumed whenever one of them is closed.
        if (bannerFragment != null) {
            // The banner is closed only when it does not handle back itself. Either way, the press
            // is consumed.
            if (!bannerFragment.handleBackPress()) onBannerClosed();
            return true;
        } else if (infoFragment != null) { onInfoClosed(); return true; }
        else if (callDetailFragment != null) { onBack(); return true; }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each subscription here must be undone in onPause, or the callbacks keep firing while the
        // view is gone.
        ParentDataRepository.getInstance().getPhoneCallPages().addPageObserver(callsCallback);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().addObserver(deviceInfoListener);
        ParentDataRepository.getInstance().getLastDeviceInfoState().addObserver(newCallsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ParentDataRepository.getInstance().getPhoneCallPages().removePageObserver(callsCallback);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().removeObserver(deviceInfoListener);
        ParentDataRepository.getInstance().getLastDeviceInfoState().removeObserver(newCallsListener);
    }

    @Override
    public void clearFragments() {
        if (bannerFragment != null) onBannerClosed();
        if (infoFragment != null) removeInfoFragment();
        if (callDetailFragment != null) onBack();
    }

    @Override
    public Parcelable saveScrollState() {
        // Returns null before the view is created. showCalls later restores the saved value once.
        return (layoutManager != null ? layoutManager.onSaveInstanceState() : null);
    }

    // from contact detail
    @Override
    public void onBack() {
        // The reference is cleared after the removal, so handleBackPress and clearFragments stop
        // routing to this fragment.
        if (callDetailFragment != null) {
            getChildFragmentManager().beginTransaction().remove(callDetailFragment).commit();
            callDetailFragment = null;
        }
    }

    // from info screen
    @Override
    public void onInfoClosed() {
        // After the info screen is closed, the page is requested again so that the list can fill
        // the container.
        removeInfoFragment();
        ParentDataRepository.getInstance().loadPhoneCallsPage(true, true, true);
    }

    // from banner fragment
    @Override
    public void onBannerClosed() {
        if (bannerFragment != null) {
            getChildFragmentManager().beginTransaction().remove(bannerFragment).commit();
            bannerFragment = null;
        }
    }

    private void removeInfoFragment() {
        // The null check makes repeated calls harmless, which matters because the reset path and
        // clearFragments both call this method.
        if (infoFragment != null) {
            getChildFragmentManager().beginTransaction().remove(infoFragment).commit();
            infoFragment = null;
        }
    }

    /**
     * The hasMore parameter shadows the field. A null or empty calls list counts as empty.
     */
    private void showCalls(ArrayList<PhoneCall> calls, boolean hasMore) {
        titleView.setText(getString(R.string.safer_text_calls_title));
        adapter.setCalls(calls, hasMore);
        setEmptyState((calls == null || calls.size() == 0));
        // The saved position is restored once, on the first update after the tab is shown again.
        if (savedScrollState != null) layoutManager.onRestoreInstanceState(savedScrollState);
        savedScrollState = null;
    }

    private void showInfoScreen(InfoScreen infoScreen) {
        infoFragment = InfoScreenFragment.newInstance(getString(R.string.safer_text_calls_title), infoScreen);
        infoFragment.setListener(this);

        // This uses the same container as the call detail screen, so showing one replaces the
        // other in the layout.
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_calls_fragment_container, infoFragment).commit();
    }

    private void openCallDetail(PhoneCall call) {
        // calls without a contact have no detail screen
        if (call.getContactId() == 0)
            return;
        // The detail screen opens on the call's contact with this call selected.
        callDetailFragment = ContactDetailFragment.newInstanceWithCall(call.getContactId(), call.getId());
        callDetailFragment.setListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_calls_fragment_container, callDetailFragment).commit();
    }

    /**
     * Showing the empty state swaps the list for loadingView and always hides the new-calls
     * indicator. listEmpty is recorded so the device listeners can decide the container's
     * visibility.
     */
    private void setEmptyState(boolean empty) {
        loadingView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        newContentContainer.setVisibility((empty || !isIos ? View.GONE : View.VISIBLE));
        newContentAvailable.setVisibility(View.GONE);
        listEmpty = empty;
    }


    private void showBanner(String link, boolean openInApp) {
        // Does nothing for a null or empty link. An in-app link shows in a banner; otherwise the
        // link goes to UrlOpener.openUrl.
        if (link != null && link.length() > 0) {
            if (openInApp) {
                bannerFragment = BannerFragment.newInstance(link);
                bannerFragment.setListener(this);
                // The banner goes in its own top container, so it does not replace a detail or
                // info screen.
                getChildFragmentManager().beginTransaction().replace(R.id.safer_text_calls_top_fragment_container, bannerFragment).commit();
            } else UrlOpener.openUrl(this, link);
        }
    }
}
