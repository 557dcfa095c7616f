/*
 * Shows one text-message thread, picked by the id passed to newInstance, in a reversed
 * RecyclerView that it keeps in step with ParentDataRepository. onCreate starts the first load.
 * onResume subscribes threadCallback to the thread's pages and contentCallback to the
 * new-thread-key value, and onPause removes both, so updates reach the fragment only while it is
 * resumed. A page update either shows the spinner or hands the threads to ThreadAdapter, replacing
 * the rows or inserting the first thread's messages at position 0. Scrolling to the far end asks
 * the repository for more while hasMore holds. Back presses close open child fragments before the
 * host handles them.
 */
package com.tortenix.parent.view.fentevel.chats.thread;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.text_threads.TextThread;
import com.tortenix.parent.view.device.EditDeviceActivity;
import com.tortenix.parent.view.fentevel.chats.thread.media.ChatThreadPhotoActivity;
import com.tortenix.parent.view.fentevel.chats.thread.media.ChatThreadVideoActivity;
import com.tortenix.parent.view.fentevel.chats.thread.viewholders.TextMessageHolder;
import com.tortenix.parent.view.utils.SafeLinearLayoutManager;
import com.tortenix.parentapp.R;

import banner.BannerFragment;
import ui.base.BaseFragment;
import overlay.OverlayFragment;
import app.core.ParentDataRepository;
import app.core.ParentDataRepository.ObservableValue;
import app.core.ParentDataRepository.PageObserver;
import app.core.ParentDataRepository.PagedList;
import app.core.ParentDataRepository.ValueObserver;
import threadinfo.ThreadInfoFragment;

import java.util.ArrayList;

import utils.EndlessScrollListener;
import utils.UrlOpener;

public class ChatThreadFragment extends BaseFragment implements ThreadInfoFragment.Listener, BannerFragment.BannerListener, TextMessageHolder.MessageCallback {
    /**
     * Read from the "extra_thread_id" argument in onCreate. While it is null, nothing is loaded or
     * observed.
     */
    private String threadId;

    /**
     * Holds the latest canLoadMore from a page update and goes back to true on a fresh load. The
     * scroll listener checks it before asking for another page.
     */
    private boolean hasMore = true;

    /*--------------------------------------------------------------------------------------------*/
    /* region Views
    /*--------------------------------------------------------------------------------------------*/

    @BindView(R.id.safer_text_chat_thread_back)
    View back;
    @BindView(R.id.safer_text_chat_thread_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.safer_text_loading)
    View progressView;
    @BindView(R.id.safer_text_chat_thread_name)
    TextView name;
    @BindView(R.id.safer_text_chat_thread_info)
    ImageButton infoButton;
    @BindView(R.id.safer_text_new_content_available)
    View newMessagesView;

    /**
     * Created in onCreateView, before onResume registers the callbacks that use it.
     */
    private ThreadAdapter adapter;
    private SafeLinearLayoutManager layoutManager;
    /*--------------------------------------------------------------------------------------------*/
    /* endregion Views
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Created Fragments
    /*--------------------------------------------------------------------------------------------*/

    private ThreadInfoFragment detailFragment;
    private BannerFragment mediaFragment;
    private OverlayFragment pendingFragment;

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Created Fragments
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Interfaces
    /*--------------------------------------------------------------------------------------------*/

    private EndlessScrollListener scrollListener;

    /**
     * The host implements this to be told when the back view is tapped. If no listener is set, the
     * tap does nothing.
     */
    public interface BackListener {
        void onBack();
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Interfaces
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Properties
    /*--------------------------------------------------------------------------------------------*/

    private BackListener backListener;

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Properties
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Callbacks
    /*--------------------------------------------------------------------------------------------*/

    private PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject> threadCallback = new PageObserver<ArrayList<ParentDynamicObject>, ParentDynamicObject>() {
        @Override
        public void onPageChanged(PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> pagedList) {
            // A list with no value, or one that is loading with no previous page, counts as a
            // fresh load. The spinner is shown, the endless-scroll state is reset, and the list
            // jumps to position 0, which is the bottom row of the reversed list.
            if (pagedList.getValue() == null || (pagedList.isLoading() && !pagedList.hasPrevPage())) {
                setLoading(true);
                scrollListener.reset();
                recyclerView.scrollToPosition(0);
                hasMore = true;
            } else {
                setLoading(false);

                // This must be set before showThread, because it decides whether the adapter
                // appends a loading row.
                hasMore = pagedList.canLoadMore();
                ArrayList<TextThread> threads = ParentDynamicObject.findTextThreads(pagedList.getValue());
                // If no text threads are found, the adapter keeps its current rows.
                if (threads != null && threads.size() > 0) {
                    showThread(threads, pagedList.isLoadingMore(), hasMore);
                }
            }
        }
    };

    // Reloads the thread when new content arrives for it, or shows the "new messages" view if the list is scrolled away from the newest message.
    private ValueObserver<String> contentCallback = new ValueObserver<String>() {
        @Override
        public void onChanged(ObservableValue<String> threadKey) {
            // Keys that are null, empty or for another thread are ignored.
            if (threadKey != null && threadKey.getValue() != null && threadKey.getValue().length() > 0 && threadKey.getValue().equals(threadId)) {
                if (adapter != null && adapter.getItemCount() > 0) {
                    // With no layout manager the view is only flagged and no reload happens.
                    if (layoutManager == null || layoutManager.findFirstVisibleItemPosition() != 0) {
                        setNewMessagesVisible(true);
                    } else if (threadId != null) {
                        // This is the same reload call the new-messages view makes when it is
                        // tapped.
                        ParentDataRepository.getInstance().loadTextThreadsForKey(threadId, true);
                    }
                } else if (threadId != null) {
                    // An empty list has no scroll position to keep, so it reloads straight away.
                    ParentDataRepository.getInstance().loadTextThreadsForKey(threadId, true);
                }
            }
        }
    };

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Callbacks
    /*--------------------------------------------------------------------------------------------*/

    public ChatThreadFragment() {
    }

    /**
     * The argument key here must match the one read back in onCreate.
     */
    public static ChatThreadFragment newInstance(String threadId) {
        ChatThreadFragment fragment = new ChatThreadFragment();
        Bundle args = new Bundle();
        args.putString("extra_thread_id", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /*--------------------------------------------------------------------------------------------*/
    /* region Update Data
    /*--------------------------------------------------------------------------------------------*/

    private void showThread(ArrayList<TextThread> texts, boolean isLoadingMore, boolean hasMore) {
        // The title uses the contact names of the first thread only.
        String names = TextThread.parseContactNames(texts.get(0).getContactNames());
        setContactName(names);
        // A normal page replaces every row. A load-more instead inserts the first thread's texts
        // at position 0 and shows the new-messages view.
        if (!isLoadingMore) {
            adapter.setThreads(texts, hasMore);
        } else {
            adapter.prependMessages(texts.get(0).getTexts());
            setNewMessagesVisible(true);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Update Data
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region User Actions
    /*--------------------------------------------------------------------------------------------*/

    private void onInfoClick(View v) {
        showInfoFragment();
    }

    private void onBackClick(View v) {
        if (backListener != null) {
            this.backListener.onBack();
        }
    }

    private void onNewMessagesClick(View v) {
        // Scrolls to position 0, hides the new-messages view, then reloads the thread.
        recyclerView.smoothScrollToPosition(0);
        setNewMessagesVisible(false);
        if (threadId != null) {
            ParentDataRepository.getInstance().loadTextThreadsForKey(threadId, true);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion User Actions
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Fragments
    /*--------------------------------------------------------------------------------------------*/

    private void removePendingFragment() {
        removeFragment(pendingFragment);
        // Setting the field to null stops handleBackPress from routing to a fragment that has been
        // removed.
        pendingFragment = null;
    }

    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            // commit() runs the removal later on the main thread, not right away.
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Fragments
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Override
    /*--------------------------------------------------------------------------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            threadId = getArguments().getString("extra_thread_id");
            if (threadId != null) {
                // Loading starts here, before threadCallback is attached in onResume.
                ParentDataRepository.getInstance().loadTextThreadsForKey(threadId, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_safer_text_chat_thread, container, false);
        ButterKnife.bind(this, v);

        // Both views start hidden. The new-messages view appears on incoming content, and the info
        // button appears once the names are found to be cut off.
        newMessagesView.setVisibility(View.GONE);
        infoButton.setVisibility(View.GONE);
        infoButton.setOnClickListener(this::onInfoClick);
        adapter = new ThreadAdapter(getContext());
        // Link taps inside messages open through openAttachment. Holder events come back through
        // the MessageCallback methods below.
        adapter.setLinkListener(this::openAttachment);
        adapter.setHolderListener(this);
        // The third argument reverses the layout, so position 0 sits at the bottom and the
        // endless-scroll trigger fires toward the top.
        layoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // This is posted so the adapter changes after the current scroll callback ends,
                // since RecyclerView rejects adapter updates made during one.
                recyclerView.post(this::loadMoreIfAvailable);
            }

            @Override
            public void stopScrolling() {
                recyclerView.stopScroll();
            }

            private void loadMoreIfAvailable() {
                // The loading row is added before the request. If there is nothing more to load,
                // any leftover loading row is removed instead.
                if (hasMore) {
                    adapter.setLoadingItem(true);
                    ParentDataRepository.getInstance().loadTextThreadsForKey(threadId, false);
                } else {
                    adapter.setLoadingItem(false);
                }
            }
        };
        // The layout manager is set before the adapter, and the scroll listener is built around
        // that same layout manager.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this::onBackClick);
        newMessagesView.setOnClickListener(this::onNewMessagesClick);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (threadId != null) {
            // This mirrors the registration in onResume, so no callback touches the views while
            // the fragment is paused.
            ParentDataRepository.getInstance().getTextThreadPages(threadId).removePageObserver(threadCallback);
            ParentDataRepository.getInstance().getNewTextThreadKey().removeObserver(contentCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (threadId != null) {
            ParentDataRepository.getInstance().getTextThreadPages(threadId).addPageObserver(threadCallback);
            ParentDataRepository.getInstance().getNewTextThreadKey().addObserver(contentCallback);
            // When the repository's refresh flag is set, this reads it and then reloads the
            // thread.
            if (ParentDataRepository.getInstance().consumeRefreshFlag()) {
                ParentDataRepository.getInstance().loadTextThreadsForKey(threadId, true);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // Open children are checked in this order: info, banner, then pending. A child gets the
        // first chance to handle back, and it is closed if it declines. Returning false lets the
        // host handle the press.
        if (detailFragment != null) {
            if (!detailFragment.handleBackPress()) {
                onThreadInfoClosed();
            }
            return true;
        } else if (mediaFragment != null) {
            if (!mediaFragment.handleBackPress()) {
                onBannerClosed();
            }
            return true;
        } else if (pendingFragment != null) {
            removePendingFragment();
            return true;
        }
        return false;
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Override
    /*--------------------------------------------------------------------------------------------*/

    @Override
    public void onPendingWifiRequested() {
        // A pending-wifi request from a message row opens the device editor.
        editDevice();
    }

    @Override
    public void onDownloadRequested(String photoUrl) {
        // A null URL does nothing.
        if (photoUrl != null) {
            openPhoto(photoUrl);
        }
    }

    @Override
    public void onPlayRequested(String videoUrl, String photoUrl) {
        // Both URLs must be non-null, and only the video URL goes on to the player.
        if (videoUrl != null && photoUrl != null) {
            openVideo(videoUrl, photoUrl);
        }
    }

    //region Child fragment listeners

    @Override
    public void onThreadInfoClosed() {
        removeFragment(detailFragment);
        detailFragment = null;
    }

    @Override
    public void onBannerClosed() {
        removeFragment(mediaFragment);
        mediaFragment = null;
    }

    //endregion

    /*--------------------------------------------------------------------------------------------*/
    /* region Show Thread Info
    /*--------------------------------------------------------------------------------------------*/

    private void showInfoFragment() {
        if (threadId != null) {
            // This replaces whatever is in the container. Setting the listener lets
            // onThreadInfoClosed remove this fragment later.
            detailFragment = ThreadInfoFragment.newInstance(threadId);
            detailFragment.setListener(this);
            getChildFragmentManager().beginTransaction().replace(R.id.safer_text_chat_thread_fragment_container, detailFragment).commit();
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Show Thread Info
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Get New Messages
    /*--------------------------------------------------------------------------------------------*/

    private void setLoading(boolean loading) {
        // The spinner and the list are never both visible.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void setNewMessagesVisible(boolean visible) {
        newMessagesView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Get New Messages
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Open Photo/Video
    /*--------------------------------------------------------------------------------------------*/

    private void openPhoto(String url) {
        startActivity(ChatThreadPhotoActivity.createIntent(getContext(), url));
    }

    private void openVideo(String videoUrl, String thumbUrl) {
        startActivity(ChatThreadVideoActivity.createIntent(getContext(), videoUrl));
    }

    private void openAttachment(String url) {
        // Null and empty URLs are ignored.
        if (url != null && url.length() > 0) {
            UrlOpener.openUrl(this, url);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Open Photo/Video
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------------------------------------------------------------*/
    /* region Edit Device
    /*--------------------------------------------------------------------------------------------*/

    private void editDevice() {
        // Both the selected child and the selected device must be set, and the fragment must be
        // attached to an activity. Otherwise a toast is shown.
        Child child = ParentDataRepository.getInstance().getSelectedChild().getValue();
        Device device = ParentDataRepository.getInstance().getSelectedDevice().getValue();
        if (device != null && child != null && getActivity() != null) {
            Intent intent = EditDeviceActivity.newIntent(getActivity(), child, device);
            // The editor is started from the host activity with request code 100, not from this
            // fragment.
            getActivity().startActivityForResult(intent, 100);
        } else {
            Toast.makeText(getContext(), "Something went wrong...", Toast.LENGTH_SHORT).show();
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /* endregion Edit Device
    /*--------------------------------------------------------------------------------------------*/

    // Shows the info button only when the contact names do not fit on one line.
    private void setContactName(String names) {
        name.setText(names);
        // The layout is not ready right after setText, so the check waits for the next layout
        // pass.
        name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so each setContactName call checks only once.
                name.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Layout layout = name.getLayout();
                if (layout != null) {
                    int ellipsisCount = layout.getEllipsisCount(0);
                    infoButton.setVisibility(ellipsisCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
