/*
 * Shows the selected device's recent chat threads in a paged list and swaps in child fragments for
 * an opened thread, an info screen or a banner. onCreateView builds the list, hooks up endless
 * scrolling and item clicks, and asks ParentDataRepository to load threads. onResume and onPause
 * attach and detach three repository observers that drive the screen. The page observer either
 * clears the list, shows an info screen or hands threads to the adapter, while the device
 * observers set demo suspension, iOS-only import and the new-content notice. Back presses and
 * clearFragments deal with the child fragments in a fixed order: banner, info screen, thread.
 */
package app.chatlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ParentDataRepository;
import app.core.SessionManager;

import infoscreen.InfoScreenFragment;
import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.text_threads.TextThread;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parent.view.fentevel.chats.thread.ChatThreadFragment;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parent.view.fentevel.import_button.ImportButtonFragment;
import com.tortenix.parent.view.utils.SafeLinearLayoutManager;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import banner.BannerFragment;
import utils.EndlessScrollListener;
import utils.RecyclerItemClickListener;
import utils.UrlOpener;
import events.DeviceActionEvent;

public class RecentChatsFragment extends ImportButtonFragment
        implements
        ChatThreadFragment.BackListener,
        InfoScreenFragment.InfoScreenListener,
        BannerFragment.BannerListener {

    private TextView titleView;
    private View loadingView;
    private RecyclerView recyclerView;
    private View newContentContainer;
    private View newContentView;
    private ImportButton importButton;

    private ChatThreadAdapter adapter;
    private SafeLinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private ChatThreadFragment chatThreadFragment;
    private InfoScreenFragment infoFragment;
    private BannerFragment topFragment;

    /**
     * Mirrors the last updateEmptyState call; it starts true so the new-content container stays
     * hidden until threads arrive.
     */
    private boolean isEmpty = true;
    /**
     * Read by the scroll listener's onLoadMore. It is reset to true when the list clears and
     * otherwise taken from pages.canLoadMore().
     */
    private boolean hasMore = true;
    /**
     * Set from the device OS in deviceInfoListener; the new-content container shows only when this
     * is true and the list isn't empty.
     */
    private boolean isIos = false;
    /**
     * Taken from the "extra_reload" argument and passed to the first loadTextThreads call in
     * onCreateView.
     */
    private boolean reload = false;

    private ParentDataRepository.PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject>
            threadsListener = new ParentDataRepository.PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject>() {
        @Override
        public void onPageChanged(ParentDataRepository.PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> pages) {
            // A missing value, or a load with no previous page, counts as a fresh start. The list
            // empties, any info screen closes, scrolling resets to the top, and hasMore returns to
            // true so the next scroll end can request a page.
            if (pages.getValue() == null || (pages.isLoading() && !pages.hasPrevPage())) {
                updateEmptyState(true);
                if (adapter != null) {
                    adapter.clearThreads();
                }
                dismissInfoScreen();
                scrollListener.reset();
                recyclerView.scrollToPosition(0);
                hasMore = true;
            } else {
                // An info screen in the result takes precedence over threads. It is shown only
                // when found and it has a format; otherwise the screen is left unchanged.
                if (ParentDynamicObject.hasInfoScreen(pages.getValue())) {
                    InfoScreen info = ParentDynamicObject.findFenteVelInfoScreen(pages.getValue());
                    if (info != null && info.getFormat() != null) {
                        showInfoScreen(info);
                    }
                } else {
                    // hasMore is stored before showThreads so that the adapter's loading row and
                    // the scroll listener's next onLoadMore agree.
                    hasMore = pages.canLoadMore();
                    showThreads(ParentDynamicObject.findTextThreads(pages.getValue()), pages.isLoadingMore(), hasMore);
                }
            }
        }
    };

    private ParentDataRepository.ValueObserver<FenteVelDeviceInfo> deviceInfoListener = new ParentDataRepository.ValueObserver<FenteVelDeviceInfo>() {
        @Override
        public void onChanged(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> state) {
            // Demo users get the fragment suspended and skip the OS check, so isIos keeps whatever
            // value it last had.
            if (SessionManager.getInstance().getCurrentUser().isDemo()) {
                setSuspended(true);
                newContentContainer.setVisibility((isEmpty || !isIos) ? View.GONE : View.VISIBLE);
            } else {
                setSuspended(false);
                // For other users nothing is updated until a device value exists.
                if (state != null && state.getValue() != null) {
                    // The OS match ignores case, so both "iOS" and "IOS" count.
                    isIos = state.getValue().getOs().equalsIgnoreCase("ios");
                    setImportActive(isIos);
                    newContentContainer.setVisibility((isEmpty || !isIos) ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    private ParentDataRepository.ValueObserver<FenteVelDeviceInfo> newContentListener = new ParentDataRepository.ValueObserver<FenteVelDeviceInfo>() {
        @Override
        public void onChanged(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> state) {
            // Acts only on updates for the currently selected device; updates for other devices,
            // or with no value, return at once.
            if (state == null || state.getValue() == null || !ParentDataRepository.getInstance().isSelectedDevice(state.getValue().getId())) {
                return;
            }
            if (state.getValue().getTextsNew() > 0) {
                // With rows shown and the layout manager missing or scrolled away from the top,
                // only the notice appears. Otherwise threads reload at once.
                if (adapter != null && adapter.getItemCount() > 0
                        && (layoutManager == null || layoutManager.findFirstVisibleItemPosition() != 0)) {
                    newContentView.setVisibility(View.VISIBLE);
                } else {
                    ParentDataRepository.getInstance().loadTextThreads(false, true);
                }
            }
        }
    };

    /**
     * The saved layout state is restored after the adapter holds the new rows, so the position
     * applies to populated content. It is restored once; later pages keep the user's position.
     */
    private void showThreads(ArrayList<TextThread> threads, boolean isEmptyList, boolean hasMore) {
        titleView.setText(getString(R.string.safer_text_chats_title));
        adapter.setThreads(threads, isEmptyList, hasMore);
        // A null or empty thread list counts as empty, which shows the loading view and hides the
        // list.
        updateEmptyState(threads == null || threads.size() == 0);
        if (this.savedScrollState != null) {
            layoutManager.onRestoreInstanceState(this.savedScrollState);
            this.savedScrollState = null;
        }
    }

    /**
     * Uses the same container as openThread, so the info screen replaces an open thread view.
     */
    private void showInfoScreen(InfoScreen info) {
        infoFragment = InfoScreenFragment.newInstance(getString(R.string.safer_text_chats_title), info);
        infoFragment.setListener(RecentChatsFragment.this);
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_chats_fragment_container, infoFragment).commit();
    }

    /**
     * Clearing infoFragment is what lets handleBackPress and clearFragments treat the info screen
     * as closed.
     */
    private void dismissInfoScreen() {
        if (infoFragment != null) {
            getChildFragmentManager().beginTransaction().remove(infoFragment).commit();
            infoFragment = null;
        }
    }

    /**
     * Issues the same request as the immediate reload in newContentListener,
     * loadTextThreads(false, true).
     */
    private static void onNewContentClick(View v) {
        ParentDataRepository.getInstance().loadTextThreads(false, true);
    }

    /**
     * Also hides the new-content notice on every call, so a pending notice disappears once the
     * list is refreshed or cleared. Example: isEmptyList false with isIos true shows the list and
     * the new-content container.
     */
    private void updateEmptyState(boolean isEmptyList) {
        loadingView.setVisibility(isEmptyList ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmptyList ? View.GONE : View.VISIBLE);
        newContentContainer.setVisibility((isEmptyList || !isIos) ? View.GONE : View.VISIBLE);
        newContentView.setVisibility(View.GONE);
        isEmpty = isEmptyList;
    }

    /**
     * Null or empty links are ignored. In-app links open in a banner fragment in the top
     * container, and other links go through UrlOpener.
     */
    private void showTopFragment(String link, boolean isInAppLink) {
        if (link != null && link.length() > 0) {
            if (isInAppLink) {
                topFragment = BannerFragment.newInstance(link);
                topFragment.setListener(this);
                getChildFragmentManager().beginTransaction().replace(R.id.safer_text_chats_top_fragment_container, topFragment).commit();
            } else {
                UrlOpener.openUrl(this, link);
            }
        }
    }

    @Override
    public void onPermissionResult(DeviceActionEvent event) {
        if (event.isDismissLoading()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } else if (event.isReinstall()) {
            // The selected child and device are passed on for the reinstall.
            AddDeviceStep2Activity.launchReinstall(getActivity(), getString(R.string.reinstall_child_app), true, ParentDataRepository.getInstance().getSelectedChild().getValue(), ParentDataRepository.getInstance().getSelectedDevice().getValue());
        } else {
            showTopFragment(event.url, event.openInApp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the exact pair 9000 and 9001 is swallowed; every other result reaches the
        // superclass.
        if (!(requestCode == 9000 && resultCode == 9001)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reload = getArguments().getBoolean("extra_reload");
        }
    }

    public static RecentChatsFragment newInstance(boolean reload) {
        RecentChatsFragment fragment = new RecentChatsFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_reload", reload);
        // onCreate reads "extra_reload" back from these arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_safer_text_recent_chats, container, false);
        titleView = (TextView) root.findViewById(R.id.layout_safer_text_title);
        loadingView = root.findViewById(R.id.safer_text_loading);
        recyclerView = (RecyclerView) root.findViewById(R.id.safer_text_chats_recycler);
        newContentContainer = root.findViewById(R.id.safer_text_button_new_content_container);
        importButton = (ImportButton) root.findViewById(R.id.safer_text_button_new_content);
        newContentView = root.findViewById(R.id.safer_text_new_content_available);
        newContentView.setVisibility(View.GONE);

        bindImportButton(importButton);
        adapter = new ChatThreadAdapter();
        layoutManager = new SafeLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // The load work is posted to the RecyclerView, so adapter changes run after the current
        // scroll callback returns. When hasMore is false, the trailing loading row is removed
        // instead of a page being requested.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasMore) {
                            adapter.setLoadingVisible(true);
                            ParentDataRepository.getInstance().loadTextThreads(false, false);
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

        // The scroll listener was built with this same layoutManager, so both read the same scroll
        // positions.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // getThread returns null for the loading row, so tapping it does nothing.
                TextThread thread = adapter.getThread(position);
                if (thread != null) {
                    openThread(thread);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) { }
        }));

        newContentView.setOnClickListener(v -> onNewContentClick(v));

        // Initial request; the results reach the screen through threadsListener, which onResume
        // attaches.
        ParentDataRepository.getInstance().loadTextThreads(false, reload);

        return root;
    }

    public void openThread(TextThread thread) {
        // This fragment is registered as the thread's back listener, and onBack removes the thread
        // fragment again.
        chatThreadFragment = ChatThreadFragment.newInstance(thread.getId());
        chatThreadFragment.setBackListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_chats_fragment_container, chatThreadFragment).commit();
    }

    @Override public void onInfoClosed() {
        dismissInfoScreen();
        // After the info screen closes, threads are requested again through loadTextThreadsPage
        // with all three flags true.
        ParentDataRepository.getInstance().loadTextThreadsPage(true, true, true);
    }

    /**
     * Does nothing when no banner is shown; otherwise it removes the banner and clears the
     * reference handleBackPress checks.
     */
    @Override public void onBannerClosed() {
        if (topFragment != null) {
            getChildFragmentManager().beginTransaction().remove(topFragment).commit();
            topFragment = null;
        }
    }

    @Override
    public void onPause() {
        // These three removals must mirror the additions in onResume, so no listener is left
        // attached or registered twice.
        super.onPause();
        ParentDataRepository.getInstance().getTextThreadsPages().removePageObserver(threadsListener);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().removeObserver(deviceInfoListener);
        ParentDataRepository.getInstance().getLastDeviceInfoState().removeObserver(newContentListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ParentDataRepository.getInstance().getTextThreadsPages().addPageObserver(threadsListener);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().addObserver(deviceInfoListener);
        ParentDataRepository.getInstance().getLastDeviceInfoState().addObserver(newContentListener);
    }

    /**
     * The banner and the thread each get the press first and are closed only if they don't consume
     * it. With an info screen open, back closes it (onInfoClosed) and is consumed.
     */
    @Override public boolean handleBackPress() {
        if (topFragment != null) {
            if (!topFragment.handleBackPress()) {
                onBannerClosed();
            }
            return true;
        } else if (infoFragment != null) {
            onInfoClosed();
            return true;
        } else if (chatThreadFragment != null) {
            if (!chatThreadFragment.handleBackPress()) {
                onBack();
            }
            return true;
        }
        // With no child fragment open, false lets the press go elsewhere.
        return false;
    }

    @Override
    public void clearFragments() {
        // Unlike handleBackPress, every open child is closed without first offering it the chance
        // to consume anything.
        if (topFragment != null) {
            onBannerClosed();
        }
        if (infoFragment != null) {
            dismissInfoScreen();
        }
        if (chatThreadFragment != null) {
            onBack();
        }
    }

    @Override
    public Parcelable saveScrollState() {
        // Null before onCreateView has created the layout manager.
        return layoutManager != null ? layoutManager.onSaveInstanceState() : null;
    }

    /**
     * Does nothing when no thread is open.
     */
    public void onBack() {
        if (chatThreadFragment != null) {
            getChildFragmentManager().beginTransaction().remove(chatThreadFragment).commit();
            chatThreadFragment = null;
        }
    }
}
