/*
 * Lists a selected device's web visits page by page, and overlays child fragments for info
 * screens, in-app pages and a single visit's page. ParentDataRepository drives it. onCreateView
 * asks for the first page, and the page observer then fills the adapter, swaps in an info screen
 * or resets to the loading state. Two device-info observers switch the import button and the
 * new-content banner. Scrolling near the end asks for more pages while hasMoreVisits holds, and
 * back presses close overlays before the screen gives up the press.
 */
package ui.fentevel.webvisits;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.web.WebVisit;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parent.view.fentevel.import_button.ImportButtonFragment;
import com.tortenix.parent.view.utils.SafeLinearLayoutManager;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import banner.BannerFragment;
import app.core.ParentDataRepository;
import app.core.SessionManager;
import events.DeviceActionEvent;
import infoscreen.InfoScreenFragment;
import utils.EndlessScrollListener;
import utils.RecyclerItemClickListener;
import utils.UrlOpener;

public class FenteVelWebVisitsFragment extends ImportButtonFragment
        implements BannerFragment.BannerListener, InfoScreenFragment.InfoScreenListener {
    private TextView titleView;
    private View loadingView;
    private RecyclerView recyclerView;
    private View newContentContainer;
    private ImportButton importButton;
    private View newContentBanner;

    private WebVisitsAdapter adapter;
    private BannerFragment topWebFragment;
    private BannerFragment detailWebFragment;
    private InfoScreenFragment infoFragment;
    private EndlessScrollListener scrollListener;
    private SafeLinearLayoutManager layoutManager;
    /**
     * Mirrors the last setEmptyState call; starting true keeps the new-content button hidden until
     * a page with visits arrives.
     */
    private boolean isEmpty = true;
    /**
     * Taken from canLoadMore on each page and read by the load-more runnable to choose between
     * fetching and hiding the loading row.
     */
    private boolean hasMoreVisits = true;
    /**
     * Set only from device info for non-demo users; the new-content button shows only when this is
     * true and the list is not empty.
     */
    private boolean isIos = false;
    /**
     * Read from the arguments in onCreate, then used for the first load in onCreateView.
     */
    private boolean reloadRequested = false;

    /*
##################################################
# Private methods
##################################################
*/
    private void removeInfoFragment() {
        // Nulling the field matters, because handleBackPress and clearFragments test it to decide
        // whether an info screen is still open.
        if (infoFragment != null) {
            getChildFragmentManager().beginTransaction().remove(infoFragment).commit();
            infoFragment = null;
        }
    }

    /*
    ##################################################
    # Callbacks
    ##################################################
    */
    private ParentDataRepository.PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject> webVisitsCallback = new ParentDataRepository.PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject>() {
        @Override
        public void onPageChanged(ParentDataRepository.PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> parentDynamicObjects) {
            // A missing value, or a load running with no earlier page (a first page being
            // fetched), resets the screen. The list is cleared, the loading view is shown, the
            // list scrolls to the top and paging is allowed again. Later pages that are still
            // loading fall through to the other branches.
            if (parentDynamicObjects.getValue() == null || (parentDynamicObjects.isLoading() && !parentDynamicObjects.hasPrevPage())) {
                setEmptyState(true);
                if (adapter != null) {
                    adapter.clear();
                }
                removeInfoFragment();
                scrollListener.reset();
                recyclerView.scrollToPosition(0);
                hasMoreVisits = true;
            } else if (ParentDynamicObject.hasInfoScreen(parentDynamicObjects.getValue())) {
                InfoScreen infoScreen = ParentDynamicObject.findFenteVelInfoScreen(parentDynamicObjects.getValue());
                if (infoScreen != null && infoScreen.getFormat() != null) {
                    showInfoScreen(infoScreen);
                }
            } else {
                // The adapter replaces its items with the visits found in this page's value,
                // adding a trailing loading row when more can load.
                hasMoreVisits = parentDynamicObjects.canLoadMore();
                showWebVisits(ParentDynamicObject.findWebVisits(parentDynamicObjects.getValue()), hasMoreVisits);
            }
        }
    };

    private ParentDataRepository.ValueObserver<FenteVelDeviceInfo> deviceInfoCallback = new ParentDataRepository.ValueObserver<FenteVelDeviceInfo>() {
        @Override
        public void onChanged(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> fenteVelDeviceInfoObservableValue) {
            // Demo users get a suspended screen, and the button keeps whatever isIos was last set
            // to, because device info is not read in this branch.
            if (SessionManager.getInstance().getCurrentUser().isDemo()) {
                setSuspended(true);
                newContentContainer.setVisibility(isEmpty || !isIos ? View.GONE : View.VISIBLE);
            } else {
                setSuspended(false);
                if (fenteVelDeviceInfoObservableValue != null && fenteVelDeviceInfoObservableValue.getValue() != null) {
                    FenteVelDeviceInfo deviceInfo = fenteVelDeviceInfoObservableValue.getValue();
                    // The comparison ignores case, so "iOS" and "IOS" both count; only such
                    // devices get an active import button.
                    isIos = deviceInfo.getOs().equalsIgnoreCase("ios");
                    setImportActive(isIos);
                    newContentContainer.setVisibility(!isIos || isEmpty ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    private ParentDataRepository.ValueObserver<FenteVelDeviceInfo> newContentCallback = new ParentDataRepository.ValueObserver<FenteVelDeviceInfo>() {
        @Override
        public void onChanged(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> fenteVelDeviceInfoObservableValue) {
            // Only updates for the currently selected device that have a positive count of new
            // visits lead to a reload or the banner.
            if (fenteVelDeviceInfoObservableValue != null && fenteVelDeviceInfoObservableValue.getValue() != null && ParentDataRepository.getInstance().isSelectedDevice(fenteVelDeviceInfoObservableValue.getValue().getId())) {
                if (fenteVelDeviceInfoObservableValue.getValue().getWebVisitsNew() > 0) {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        // At the top of the list it reloads at once. Otherwise the banner is
                        // shown and the reload waits for a tap.
                        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0) {
                            ParentDataRepository.getInstance().loadWebVisits(false, true);
                        } else {
                            newContentBanner.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With nothing listed there is no scroll position to keep, so it reloads
                        // at once.
                        ParentDataRepository.getInstance().loadWebVisits(false, true);
                    }
                }
            }
        }
    };

    /*
    ##################################################
    # Public methods
    ##################################################
    */
    public static FenteVelWebVisitsFragment newInstance(boolean reload) {
        // The flag goes in the arguments Bundle, which the framework keeps when it recreates the
        // fragment.
        FenteVelWebVisitsFragment instance = new FenteVelWebVisitsFragment();
        Bundle arguments = new Bundle();
        // Read back under the same key in onCreate.
        arguments.putBoolean("extra_reload", reload);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Called for each page with the full visit list. The title is set on every call, and a null or
     * empty list puts the screen back in its loading state.
     */
    private void showWebVisits(ArrayList<WebVisit> visits, boolean hasMore) {
        titleView.setText(getString(R.string.safer_text_web_title));
        adapter.setVisits(visits, hasMore);
        setEmptyState(visits == null || visits.size() == 0);
        // Restored after the items are set, so the saved position has rows to land on. This runs
        // once: later pages keep the position the user has scrolled to.
        if (savedScrollState != null) {
            layoutManager.onRestoreInstanceState(savedScrollState);
            savedScrollState = null;
        }
    }

    private void showInfoScreen(InfoScreen infoScreen) {
        // The info screen takes the same container as a visit's page, replacing whatever is shown
        // there.
        infoFragment = InfoScreenFragment.newInstance(getString(R.string.safer_text_web_title), infoScreen);
        infoFragment.setListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_web_fragment_container, infoFragment).commit();
    }

    private void setEmptyState(boolean empty) {
        // Empty shows the loading view in place of the list. The banner is hidden in both cases,
        // so a reset or a new page also clears a pending prompt. Example: empty false with isIos
        // false hides the new-content button; it shows only for empty false and isIos true.
        loadingView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        newContentContainer.setVisibility(empty || !isIos ? View.GONE : View.VISIBLE);
        newContentBanner.setVisibility(View.GONE);
        isEmpty = empty;
    }

    private void showPage(String url, boolean external) {
        // Null or empty URLs are ignored. Pages not sent outside the app open in the top
        // container, which is separate from the one used for info screens and visits.
        if (url != null && url.length() > 0) {
            if (external) {
                UrlOpener.openUrl(this, url);
            } else {
                topWebFragment = BannerFragment.newInstance(url);
                topWebFragment.setListener(this);
                getChildFragmentManager().beginTransaction().replace(R.id.safer_text_web_top_fragment_container, topWebFragment).commit();
            }
        }
    }

    @Override
    public void onPermissionResult(DeviceActionEvent event) {
        // There are three cases, checked in order. It either closes the loading dialog, or starts
        // the reinstall flow for the selected child and device, or opens the event's URL outside
        // the app unless openInApp is set.
        if (event.isDismissLoading()) {
            if (loadingDialog != null) loadingDialog.dismiss();
        } else if (event.isReinstall()) {
            AddDeviceStep2Activity.launchReinstall(getActivity(),
                    getString(R.string.reinstall_child_app), true,
                    ParentDataRepository.getInstance().getSelectedChild().getValue(),
                    ParentDataRepository.getInstance().getSelectedDevice().getValue());
        } else {
            showPage(event.url, !event.openInApp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This one pair of request and result codes stops here; all other results reach the
        // superclass.
        if (requestCode == 9000 && resultCode == 9001) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built without newInstance, the first load
        // keeps reloadRequested false.
        if (getArguments() != null) {
            reloadRequested = getArguments().getBoolean("extra_reload");
        }
    }

    public void openWebVisit(WebVisit visit) {
        // A visit without a URL only shows a toast; otherwise its page replaces the content
        // container.
        if (visit.getUrl() != null) {
            detailWebFragment = BannerFragment.newInstance(visit.getUrl());
            detailWebFragment.setListener(this);
            getChildFragmentManager().beginTransaction().replace(R.id.safer_text_web_fragment_container, detailWebFragment).commit();
        } else {
            Toast.makeText(getContext(), "Unable to open this page...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_safer_text_web_visits, container, false);

        titleView = rootView.findViewById(R.id.layout_safer_text_title);
        loadingView = rootView.findViewById(R.id.safer_text_loading);
        recyclerView = rootView.findViewById(R.id.safer_text_web_recycler);
        newContentContainer = rootView.findViewById(R.id.safer_text_button_new_content_container);
        importButton = rootView.findViewById(R.id.safer_text_button_new_content);
        newContentBanner = rootView.findViewById(R.id.safer_text_new_content_available);
        // Hidden until newContentCallback finds new visits while the list is scrolled away from
        // the top.
        newContentBanner.setVisibility(View.GONE);
        bindImportButton(importButton);

        adapter = new WebVisitsAdapter();
        layoutManager = new SafeLinearLayoutManager(getContext(), SafeLinearLayoutManager.VERTICAL, false);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // The adapter change is posted so that it runs after the scroll callback that
                // asked for more, not inside it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the last page said no more, the loading row is removed instead of
                        // asking again.
                        if (hasMoreVisits) {
                            adapter.setLoadingVisible(true);
                            ParentDataRepository.getInstance().loadWebVisits(false, false);
                        } else {
                            adapter.setLoadingVisible(false);
                        }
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
                // The loading row has no visit and returns null, so taps on it are ignored; long
                // presses do nothing.
                WebVisit visit = adapter.getVisitAt(position);
                if (visit != null) {
                    openWebVisit(visit);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        newContentBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner then disappears when the next page passes through showWebVisits or
                // the reset branch, both of which call setEmptyState.
                ParentDataRepository.getInstance().loadWebVisits(false, true);
            }
        });

        // First request for this view, using the flag read in onCreate.
        ParentDataRepository.getInstance().loadWebVisits(false, reloadRequested);
        return rootView;
    }

    @Override
    public void onInfoClosed() {
        // Closing an info screen removes it and asks for the web visits page again.
        removeInfoFragment();
        ParentDataRepository.getInstance().loadWebVisitsPage(true, true, true);
    }

    @Override
    public void onBannerClosed() {
        // Closes at most one overlay per call, the top page before the visit's page.
        if (topWebFragment != null) {
            getChildFragmentManager().beginTransaction().remove(topWebFragment).commit();
            topWebFragment = null;
        } else if (detailWebFragment != null) {
            getChildFragmentManager().beginTransaction().remove(detailWebFragment).commit();
            detailWebFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each observer added here must be removed in onPause.
        ParentDataRepository.getInstance().getWebVisitPages().addPageObserver(webVisitsCallback);
        // There are two separate device states: this one drives suspension and the import button,
        // and the next one drives the new-content check.
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().addObserver(deviceInfoCallback);
        ParentDataRepository.getInstance().getLastDeviceInfoState().addObserver(newContentCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        ParentDataRepository.getInstance().getWebVisitPages().removePageObserver(webVisitsCallback);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().removeObserver(deviceInfoCallback);
        ParentDataRepository.getInstance().getLastDeviceInfoState().removeObserver(newContentCallback);
    }

    /*
##################################################
# Overridden methods
##################################################
*/
    @Override
    public boolean handleBackPress() {
        // Overlays are tried in the order top page, info screen, visit page. A page overlay first
        // gets the press itself and is closed only if it declines it; either way the press is
        // consumed. False means no overlay is open.
        if (topWebFragment != null) {
            if (!topWebFragment.handleBackPress()) {
                onBannerClosed();
            }
            return true;
        }
        if (infoFragment != null) {
            // An info screen is closed and triggers a reload; the press is consumed.
            onInfoClosed();
            return true;
        } else if (detailWebFragment != null) {
            if (!detailWebFragment.handleBackPress()) {
                onBannerClosed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void clearFragments() {
        // onBannerClosed clears one overlay per call, so top and detail are checked separately,
        // in that order.
        if (topWebFragment != null) {
            onBannerClosed();
        }
        if (infoFragment != null) {
            removeInfoFragment();
        }
        if (detailWebFragment != null) {
            onBannerClosed();
        }
    }

    @Override
    public Parcelable saveScrollState() {
        // Returns null when no view has been created yet, because the layout manager is built in
        // onCreateView.
        return layoutManager != null ? layoutManager.onSaveInstanceState() : null;
    }
}
