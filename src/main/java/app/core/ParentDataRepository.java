/*
 * Caches a parent's children, the selected child and device, and that device's paged texts, calls,
 * contacts, web visits and contact details in observable holders that UI code binds to. Each load
 * method cancels its earlier call of the same kind, marks the holder loading, enqueues a Retrofit
 * call, and pushes the result or error into the holder, which then notifies all its observers.
 * Paged lists track the next page and whether more exist. A list with page observers counts as on
 * screen, so background updates flag it for reload instead of wiping it. Selection cascades:
 * loaded children pick a child, the child picks a device, and the device clears old data and
 * reloads visible lists.
 */
package app.core;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.AppOfConcernAndroid;
import com.tortenix.parent.data.model.AppOfConcernIOS;
import com.tortenix.parent.data.model.AppOfConcernLarge;
import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.safer_text.FenteVelBackupImportBundle;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelILootResult;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.data.model.text_threads.TextThread;
import com.tortenix.parent.data.model.text_threads.TextThreadNewContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.ApiCallback;
import retrofit2.Call;

/**
 * Process-wide singleton reached through getInstance. Only the refresh flag is guarded by a lock;
 * every other field is read and written without synchronization.
 */
public class ParentDataRepository {
    /**
     * The observer receives the holder itself rather than a value, so it reads value, error and
     * loading from it.
     */
    public interface ValueObserver<T> {
        public void onChanged(ObservableValue<T> from);
    }

    /**
     * Filters notifications down to value changes. onValueChanged runs when no value has been seen
     * yet, or when the holder now returns a different object than last time. A setLoading call
     * that leaves the same list in place is therefore skipped.
     */
    public static abstract class ValueObserverAdapter<T> implements ValueObserver<T> {
        /**
         * The value seen at the last forwarded notification. It stays null until a non-null value
         * has been delivered.
         */
        T lastValue;

        public abstract void onValueChanged(ObservableValue<T> from);

        @Override
        public void onChanged(ObservableValue<T> from) {
            // This is an identity comparison, not equals, so a fresh list with the same contents
            // still counts as a change. While lastValue is null every notification passes,
            // including repeated null values and loading toggles.
            if ((lastValue == null) || (lastValue != from.getValue())) {
                onValueChanged(from);
                // Recorded after the callback, so if onValueChanged throws, the same value is
                // offered again on the next notification.
                lastValue = from.getValue();
            }
        }
    }

    /**
     * Simple base implementation of Observer pattern.  This class allows
     * observers to bind to data without having to worry about caching
     * data.  The repository handles caching of data and knows when API requests
     * are in progress, so only one call is made at a time.
     * <p>
     * States:
     * null = no data or error exists yet
     * loading = API request underway
     * error != null = API request failed, error message is set
     * value != null = API request succeeded and the data is available
     */
    public static class ObservableValue<T> {
        /**
         * A HashSet, so adding the same observer twice keeps one entry, and the order in which
         * observers are told is not defined.
         */
        private Set<ValueObserver<T>> observers = new HashSet<>();

        /**
         * Returns this so calls can be chained. The new observer is called synchronously before
         * returning, even when nothing has loaded yet; in that case value and error are null and
         * loading is false.
         */
        public ObservableValue<T> addObserver(ValueObserver<T> observer) {
            observers.add(observer);
            observer.onChanged(this); // alert them immediately
            return this;
        }

        /**
         * Drops observers as well as data, unlike setValue(null), so anything bound to this holder
         * hears nothing more until it subscribes again. No notification is sent.
         */
        public void reset() {
            observers.clear();
            value = null;
            error = null;
            loading = false;
        }

        /**
         * Protected so PagedList can fill value, error and loading directly in loadPage and notify
         * only once at the end.
         */
        protected T value;

        public T getValue() {
            return value;
        }

        protected String error;

        public String getError() {
            return error;
        }

        protected boolean loading;

        public boolean isLoading() {
            return loading;
        }

        public ObservableValue<T> removeObserver(ValueObserver<T> observer) {
            observers.remove(observer);
            return this;
        }

        /**
         * Marks success. Loading and error are cleared together, so observers never see a value
         * alongside a stale error. The repository passes null here to mean not loaded.
         */
        public void setValue(T value) {
            this.loading = false;
            this.value = value;
            this.error = null;
            notifyObservers();
        }

        /**
         * Clears the cached value too, so an error replaces earlier data rather than sitting
         * beside it.
         */
        public void setError(String error) {
            this.loading = false;
            this.value = null;
            this.error = error;
            notifyObservers();
        }

        /**
         * Only the flag changes; value and error stay, so a reload can show old data with a
         * spinner.
         */
        public void setLoading(boolean loading) {
            this.loading = loading;
            notifyObservers();
        }

        /**
         * Runs synchronously on the calling thread. It is called by every setter, and by the
         * repository directly to re-announce unchanged state when a load is skipped.
         */
        protected void notifyObservers() {
            for (ValueObserver<T> observer : observers) {
                observer.onChanged(this);
            }
        }
    }

    /**
     * Decides from the page just received whether another page should be requested. When a filter
     * is given, its result replaces the page-size rule in loadPage.
     */
    public interface PageFilter<T extends List<E>, E> {
        public boolean accept(List<E> page);
    }

    /**
     * Told of every change to a PagedList, before its plain value observers. Having at least one
     * page observer is what the repository reads as the list being on screen.
     */
    public interface PageObserver<T extends List<E>, E> {
        public void onPageChanged(PagedList<T, E> from);
    }

    /**
     * Observable list that grows page by page. currentPage is the page to request, pageOfLastLoad
     * is the last page that arrived, and hasMore gates further requests. setValue(null) rewinds
     * all three for a fresh start.
     */
    public static class PagedList<T extends List<E>, E> extends ObservableValue<T> {
        private Class<T> itemClass;
        private boolean hasPrevPage = false;
        private int currentPage = 1;
        /**
         * Starts at 0, so the first nextPage call returns page 1 without advancing.
         */
        private int pageOfLastLoad = 0;
        private boolean hasMore = true;
        /**
         * With no filter, any received page shorter than this ends paging. Integer.MAX_VALUE makes
         * every unfiltered page the last one.
         */
        private int pageSize = 0;
        private boolean loadingMore = false;
        /**
         * Set when background updates find new data while the list is on screen. The next load
         * call that sees it starts over from page 1.
         */
        private boolean needsReload = false;
        private Set<PageObserver<T, E>> pageObservers = new HashSet<>();

        /**
         * itemClass must have a public no-argument constructor, because loadPage creates the first
         * list from it reflectively.
         */
        public PagedList(Class<T> itemClass, int pageSize) {
            this.itemClass = itemClass;
            this.pageSize = pageSize;
        }

        @Override
        public void reset() {
            // Rewinds paging to page 1 with more pages assumed and detaches page observers. The
            // base reset then detaches value observers and clears value, error and loading. No one
            // is notified.
            pageObservers.clear();
            hasPrevPage = false;
            currentPage = 1;
            pageOfLastLoad = 0;
            hasMore = true;
            super.reset();
        }

        @Override
        public void setLoading(boolean loading) {
            // Recomputed on every loading change, so hasPrevPage is true while page 3 loads.
            // loadPage turns it off again when data arrives.
            hasPrevPage = (currentPage > 1);
            loadingMore = false;
            super.setLoading(loading);
        }

        @Override
        protected void notifyObservers() {
            // Page observers are told first and value observers second, so code reading the paging
            // flags sees them already updated.
            for (PageObserver<T, E> observer : pageObservers) {
                observer.onPageChanged(this);
            }
            super.notifyObservers();
        }

        /**
         * Appends to the existing pages. The checked exceptions come from the reflective list
         * creation in loadPage.
         */
        public void addPage(List<E> page) throws IllegalAccessException, InstantiationException {
            setPage(page, false);
        }

        public void setPage(List<E> page, boolean replaceAllPages) throws IllegalAccessException, InstantiationException {
            loadPage(page, replaceAllPages, null);
        }

        /**
         * Appends page to the cached list, or replaces it. It then clears loading and error, sets
         * hasMore and notifies once. Example without a filter and with pageSize 50: a 30-item page
         * sets hasMore false, while a 50-item page leaves hasMore as it was, so callers set it
         * beforehand. With a filter, the filter's answer always replaces hasMore.
         */
        public void loadPage(List<E> page, boolean replaceAllPages, PageFilter<T, E> filter) throws IllegalAccessException, InstantiationException {
            this.loadingMore = false; // since we have data again
            this.loading = false; // since we have received the items we asked for
            this.hasPrevPage = false; // since we have received the items we asked for
            if (value == null) {
                // On the first page a new list is made from itemClass, which is why this method
                // declares reflective exceptions.
                value = itemClass.newInstance();
            } else if (replaceAllPages) {
                // The same list instance is kept and emptied, so observers holding the reference
                // see the replacement.
                value.clear();
            }
            value.addAll(page);
            error = null; // clear an error in the list
            if (filter != null) {
                hasMore = filter.accept(page);
            } else if (page.size() < pageSize) {
                // if server returned less than a page of data then there is no more
                hasMore = false; // since we reached the end of items
            }
            notifyObservers();
        }

        public ObservableValue<T> addPageObserver(PageObserver<T, E> observer) {
            pageObservers.add(observer);
            observer.onPageChanged(this); // alert them immediately
            return this;
        }

        public boolean hasPageObservers() {
            // Used across the repository as the test for whether a list is on screen.
            return (pageObservers != null && pageObservers.size() > 0);
        }

        public boolean canLoadMore() {
            return hasMore;
        }

        public boolean hasPrevPage() {
            return hasPrevPage;
        }

        public boolean isLoadingMore() {
            return loadingMore;
        }

        public boolean needsReloadFlag() {
            return needsReload;
        }

        /**
         * Advances only when the page last asked for has arrived. Example: starting at 1/0 it
         * returns 1. After setPageOfLastLoad(1) it returns 2. If page 2 then fails, pageOfLastLoad
         * stays 1 and the next call asks for 2 again.
         */
        public int nextPage() {
            // increase page since we are successfully done with the last load
            if (pageOfLastLoad == currentPage) {
                currentPage++;
            }
            return currentPage;
        }

        @Override
        public String toString() {
            // Prints only the list, not the paging state.
            return "{" +
                    "data=" + String.valueOf(value) +
                    "}";
        }

        /**
         * Callers set this in the success callback before adding the page, which is what lets
         * nextPage move on.
         */
        public void setPageOfLastLoad(int pageOfLastLoad) {
            this.pageOfLastLoad = pageOfLastLoad;
        }

        public ObservableValue<T> removePageObserver(PageObserver<T, E> observer) {
            pageObservers.remove(observer);
            return this;
        }

        @Override
        public void setValue(T value) {
            // null is a full rewind: back to page 1, more pages assumed, reload flag cleared. A
            // non-null value keeps the paging position.
            this.loadingMore = false;
            if (value == null) {
                // reset page button etc on fresh page loads
                this.hasPrevPage = false;
                this.currentPage = 1;
                this.pageOfLastLoad = 0;
                this.hasMore = true;
                this.needsReload = false;
            }
            super.setValue(value);
        }

        /**
         * loadPage may overwrite this when a page is short or a filter is given. Callers therefore
         * set it before adding a page, and again afterwards when their value must stand.
         */
        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public void setNeedsReload(boolean needsReload) {
            this.needsReload = needsReload;
        }
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ParentDataRepository instance;

    /**
     * Children together with their devices; this is the first step of the selection cascade.
     */
    private final ObservableValue<ArrayList<Child>> childrenState = new ObservableValue<>();
    /**
     * Call handles like this one are kept so the next load of the same kind can cancel the earlier
     * request.
     */
    Call<ResponseWrapper<Child>> childrenCall;

    /**
     * Results of the concerned-apps request for the selected device.
     */
    private final ObservableValue<ArrayList<ParentDynamicObject>> deviceObjectsState = new ObservableValue<>();
    Call<ResponseWrapper<ParentDynamicObject>> deviceInfoCall;

    /**
     * selectChild and selectDevice store objects taken from childrenState, so the selection always
     * matches the last fetched list.
     */
    private final ObservableValue<Child> selectedChild = new ObservableValue<>();
    private final ObservableValue<Device> selectedDevice = new ObservableValue<>();
    private final ObservableValue<AppOfConcernLarge> appOfConcernState = new ObservableValue<>();

    /**
     * Holds the current search text for observers; it is set through setSearchTerm.
     */
    private final ObservableValue<String> searchTerm = new ObservableValue<>();

    /**
     * The paged lists use 50 per page, the same page size each load method sends to the server.
     */
    private final PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> textThreadsPages = new PagedList<>(ArrayList.class, 50);
    /**
     * One paged list per thread key, created on demand by getTextThreadPages. The map is emptied
     * whenever the device changes or a refresh is requested.
     */
    private final HashMap<String, PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject>> textThreadPagesByKey = new HashMap<>();
    /**
     * Shared by all keys, so loading one thread cancels an in-flight load for another.
     */
    private Call<ResponseWrapper<ParentDynamicObject>> textThreadsForKeyCall;

    private final PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> phoneCallPages = new PagedList<>(ArrayList.class, 50);

    private final PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> contactPages = new PagedList<>(ArrayList.class, 50);

    /**
     * Per-contact object lists keyed by contact id, created lazily in getObjectsFor.
     */
    private final HashMap<Long, ObservableValue<ArrayList<ParentDynamicObject>>> objectsByKey = new HashMap<>();

    private final PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> webVisitPages = new PagedList<>(ArrayList.class, 50);
    /**
     * With a page size of Integer.MAX_VALUE and no filter, loadPage always finds the page short
     * and turns hasMore off. This list therefore holds a single replace-all result.
     */
    private final PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> contactDetailsPages = new PagedList<>(ArrayList.class, Integer.MAX_VALUE);
    /**
     * Both contact-detail calls write to contactDetailsPages, so starting either one cancels both.
     */
    private Call<ResponseWrapper<ParentDynamicObject>> contactDetailCall;
    private Call<ResponseWrapper<ParentDynamicObject>> filteredContactDetailCall;
    /**
     * Announces the thread key that received new content while it was on screen.
     */
    private ObservableValue<String> newTextThreadKey = new ObservableValue<>();
    private ObservableValue<FenteVelImportState> importStateStore = new ObservableValue<>();
    private ObservableValue<FenteVelDeviceInfo> fenteVelDeviceInfoState = new ObservableValue<>();
    private ObservableValue<FenteVelBackupImportBundle> backupImportBundleState = new ObservableValue<>();
    private ObservableValue<InfoScreen> infoScreenState = new ObservableValue<>();
    /**
     * Pulsed with each new device info and then set back to null, as done in
     * handleDeviceInfoUpdate.
     */
    private ObservableValue<FenteVelDeviceInfo> lastDeviceInfoState = new ObservableValue<>();
    /**
     * Collects every device info that arrives from the new-content request, including info for
     * devices no longer selected.
     */
    private FenteVelTracker fenteVelTracker = new FenteVelTracker();
    private Call<ResponseWrapper<ParentDynamicObject>> phoneCallsCall;
    private Call<ResponseWrapper<ParentDynamicObject>> contactsCall;

    /**
     * Reports more pages only when the page holds at least one thread and every thread in it
     * carries 50 or more texts. Example: threads with 50 and 12 texts end paging, and a page with
     * no threads also ends it.
     */
    private PageFilter<ArrayList<ParentDynamicObject>, ParentDynamicObject> textThreadFilter = new PageFilter<ArrayList<ParentDynamicObject>, ParentDynamicObject>() {
        @Override
        public boolean accept(List<ParentDynamicObject> page) {
            ArrayList<TextThread> textThreads = ParentDynamicObject.findTextThreads(page);
            if (textThreads.size() > 0) {
                for (TextThread textThread : textThreads) {
                    // A null text list counts as short.
                    if (textThread.getTexts() == null || textThread.getTexts().size() < 50) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Handle fenteVel backup and info screen
     */
    private void handleFenteVelBackup(ResponseWrapper<ParentDynamicObject> response) {
        // A bundle is published only when the response holds both an iloot result and an info
        // screen. If either is missing, backupImportBundleState is left untouched.
        FenteVelILootResult iloot = ParentDynamicObject.findFenteVelILootResult(response);
        if (iloot != null) {
            InfoScreen infoScreen = ParentDynamicObject.findFenteVelInfoScreen(response);
            if (infoScreen != null) {
                backupImportBundleState.setValue(new FenteVelBackupImportBundle(infoScreen, iloot));
            }
        }
    }

    /**
     * Handle fenteVel backup and info screen
     */
    private void handleFenteVelInfoScreen(ResponseWrapper<ParentDynamicObject> response) {
        // Starts true, so responses without device info, or from devices that have finished setup,
        // fall through to the backup handling.
        boolean handle = true;
        // show the info screen while the device has not finished FenteVel setup
        FenteVelDeviceInfo deviceInfo = ParentDynamicObject.findFenteVelDeviceInfo(response);
        if (deviceInfo != null) {
            if (!deviceInfo.isFinishedFenteVelSetup()) {
                handle = false;
                InfoScreen infoScreen = ParentDynamicObject.findFenteVelInfoScreen(response);
                // An info screen without a format is not published.
                if (infoScreen != null && infoScreen.getFormat() != null) {
                    infoScreenState.setValue(infoScreen);
                }
            }
        }
        // The setup info screen and the backup handling never both run for one response.
        if (handle) {
            handleFenteVelBackup(response);
        }
    }

    /**
     * Overwrites the shared device info only when the response carries one, so pages without it
     * keep the last known value.
     */
    private void storeDeviceInfo(ResponseWrapper<ParentDynamicObject> response) {
        FenteVelDeviceInfo deviceInfo = ParentDynamicObject.findFenteVelDeviceInfo(response);
        if (deviceInfo != null) {
            fenteVelDeviceInfoState.setValue(deviceInfo);
        }
    }

    /**
     * Store the FenteVel import state for displaying in the UX.
     */
    private void storeImportState(ResponseWrapper<ParentDynamicObject> response) {
        // As in storeDeviceInfo, an absent import state keeps the previous one.
        FenteVelImportState importState = ParentDynamicObject.findFenteVelImportState(response);
        if (importState != null) {
            importStateStore.setValue(importState);
        }
    }

    /**
     * Handle updated device info
     */
    private void handleDeviceInfoUpdate(ResponseWrapper<ParentDynamicObject> response) {
        FenteVelDeviceInfo deviceInfo = ParentDynamicObject.findFenteVelDeviceInfo(response);
        if (deviceInfo != null) {
            // The tracker is fed before the holder pulse, so observers woken by the pulse can
            // already read the new info from the tracker.
            fenteVelTracker.addDeviceInfo(deviceInfo);
            // use a reset just so observers always know when the state is updated.
            lastDeviceInfoState.setValue(deviceInfo);
            // Observers get two notifications, first the info and then null. A
            // ValueObserverAdapter treats both as changes, and anyone reading later finds null.
            lastDeviceInfoState.setValue(null);
        }
    }

    /**
     * Find the key of the current text thread.
     */
    private String findActiveThreadKey() {
        // find text thread with page observers
        String activeThreadKey = null;
        // HashMap order is unspecified, so when several threads are observed, which key wins is
        // not fixed. With none observed the result is null.
        for (String textThreadKey : textThreadPagesByKey.keySet()) {
            PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> pages = textThreadPagesByKey.get(textThreadKey);
            if (pages.hasPageObservers()) {
                activeThreadKey = textThreadKey;
                break;
            }
        }
        return activeThreadKey;
    }

    /**
     * synchronized, so two threads calling it first at the same time still share one instance.
     */
    public static synchronized ParentDataRepository getInstance() {
        if (instance == null) {
            instance = new ParentDataRepository();
        }
        return instance;
    }

    /**
     * Never returns null. An unknown id gets a new empty holder that is kept, so later fetch
     * results reach the same object the UI observes.
     */
    public ObservableValue<ArrayList<ParentDynamicObject>> getObjectsFor(long contactId) {
        ObservableValue<ArrayList<ParentDynamicObject>> data = objectsByKey.get(contactId);
        if (data == null) {
            data = new ObservableValue<>();
            objectsByKey.put(contactId, data);
        }
        return data;
    }

    public PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> getContactPages() {
        return contactPages;
    }

    public ObservableValue<FenteVelDeviceInfo> getFenteVelDeviceInfoState() {
        return fenteVelDeviceInfoState;
    }

    public ObservableValue<FenteVelImportState> getImportStateStore() {
        return importStateStore;
    }

    public ObservableValue<FenteVelDeviceInfo> getLastDeviceInfoState() {
        return lastDeviceInfoState;
    }

    public FenteVelTracker getFenteVelTracker() {
        return fenteVelTracker;
    }

    public PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> getPhoneCallPages() {
        return phoneCallPages;
    }

    public PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> getContactDetailsPages() {
        return contactDetailsPages;
    }

    public ObservableValue<InfoScreen> getInfoScreenState() {
        return infoScreenState;
    }

    public ObservableValue<AppOfConcernLarge> getAppOfConcernState() {
        return appOfConcernState;
    }

    public ObservableValue<Child> getSelectedChild() {
        return selectedChild;
    }

    public ObservableValue<Device> getSelectedDevice() {
        return selectedDevice;
    }

    public ObservableValue<String> getSearchTerm() {
        return searchTerm;
    }

    /**
     * Like getObjectsFor, this creates and keeps a 50-per-page list for a new key, so callers may
     * observe it before the first load.
     */
    public PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> getTextThreadPages(String key) {
        PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> textThreads = textThreadPagesByKey.get(key);
        if (textThreads == null) {
            textThreads = new PagedList<>(ArrayList.class, 50);
            textThreadPagesByKey.put(key, textThreads);
        }
        return textThreads;
    }

    public ObservableValue<String> getNewTextThreadKey() {
        return newTextThreadKey;
    }

    public PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> getTextThreadsPages() {
        return textThreadsPages;
    }

    public PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> getWebVisitPages() {
        return webVisitPages;
    }

    /**
     * Also detaches all observers of those pages, because clearTextThreadPages resets them rather
     * than setting them to null.
     */
    public void requestRefresh() {
        // clear the cached text thread pages and flag a pending refresh
        synchronized (textThreadPagesByKey) {
            clearTextThreadPages();
            refreshPending = true;
        }
    }

    /**
     * False when no device is selected.
     */
    public boolean isSelectedDevice(long deviceId) {
        return getSelectedDevice() != null && getSelectedDevice().getValue() != null && getSelectedDevice().getValue().id == deviceId;
    }

    private boolean refreshPending = false;

    /**
     * Reads and clears the flag under the same lock as requestRefresh, so each request is reported
     * true exactly once.
     */
    public boolean consumeRefreshFlag() {
        synchronized (textThreadPagesByKey) {
            boolean pending = refreshPending;
            refreshPending = false;
            return pending;
        }
    }

    private Call<ResponseWrapper<ParentDynamicObject>> contactObjectsCall;

    /**
     * Fetch dynamic objects of the selected device for the given id
     */
    public void fetchObjectsForContact(long id, Long phoneCallId) {
        // The previous request is cancelled even when no device is selected and no new request
        // follows.
        if (contactObjectsCall != null) {
            contactObjectsCall.cancel();
        }
        if (selectedDevice != null && selectedDevice.getValue() != null) {
            contactObjectsCall = ApiServiceHolder.getService().getContact(selectedDevice.getValue().id, id, phoneCallId);
            // mark the objects for this id as loading
            getObjectsFor(id).setLoading(true);
            // Captured for the callback, so the result lands in the holder for the id that was
            // requested.
            final long contactId = id;
            contactObjectsCall.enqueue(new ApiCallback<ParentDynamicObject>() {
                @Override
                public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                    // The response wrapper is itself the list and is stored whole.
                    getObjectsFor(contactId).setValue(response);
                }

                @Override
                public void onError(String error) {
                    getObjectsFor(contactId).setError(error);
                }
            });
        }
    }

    /**
     * Same as loadContactsPage with prevPage false.
     */
    public void loadContacts(final boolean suppressInfoMessage, String search, boolean force) {
        loadContactsPage(suppressInfoMessage, search, force, false); // default action is to get the next page
    }

    /**
     * Loads the next page of 50 contacts for the selected device, passing search through to the
     * server. The page number comes from contactPages, so repeated calls walk forward one page at
     * a time.
     */
    public void loadContactsPage(final boolean suppressInfoMessage, String search, boolean force, boolean prevPage) {
        // cancel the current call
        if (contactsCall != null) {
            contactsCall.cancel();
        }
        // setValue(null) rewinds paging and notifies observers with null. A forced load or a
        // pending reload therefore starts again at page 1 without the cached rows.
        if (force || contactPages.needsReloadFlag()) {
            contactPages.setValue(null);
        }
        // Nothing is requested when paging has ended or no device is selected; the else branch
        // re-announces the current state instead.
        if (contactPages.canLoadMore() && selectedDevice.getValue() != null) {
            // Taken before the call and captured, so the callback records the page it actually
            // asked for.
            final int page = contactPages.nextPage();
            contactsCall = ApiServiceHolder.getService()
                    .getContacts(selectedDevice.getValue().id, search, 50, page, prevPage);
            if (suppressInfoMessage) {
                // Removes any info-screen entry from the rows already shown before asking for
                // more.
                ParentDynamicObject.clearInfoScreen(contactPages.getValue());
            }
            contactPages.setLoading(true);
            contactsCall.enqueue(new ApiCallback<ParentDynamicObject>() {
                @Override
                public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                    // Import and device state are updated from every page, before the list itself.
                    storeImportState(response);
                    storeDeviceInfo(response);
                    try {
                        // offlineMode is true when the page holds at least one contact, and it
                        // becomes the default for hasMore.
                        boolean offlineMode = ParentDynamicObject.findContacts(response).size() > 0;
                        boolean hasInfoScreen = ParentDynamicObject.hasInfoScreen(response);

                        // add this page and move ahead to the next page
                        contactPages.setPageOfLastLoad(page);
                        contactPages.setHasMore(offlineMode); // set default has more
                        // Cleans old info screens when exactly one of the two is true: contacts
                        // arrived without an info screen, or an info screen arrived without
                        // contacts. When both or neither hold, the cached list keeps its entries.
                        if ((!offlineMode && hasInfoScreen) || (offlineMode && !hasInfoScreen)) {
                            // the list need cleaning
                            ParentDynamicObject.clearInfoScreen(contactPages.getValue());
                        }
                        // addPage turns hasMore off again if the response holds fewer than 50
                        // entries. Example: 50 contacts and no info screen leave hasMore true, 20
                        // contacts turn it off, and an info screen sets it true again just below.
                        contactPages.addPage(response); // add the parsed list
                        if (ParentDynamicObject.hasInfoScreen(response)) {
                            // make sure to reload, since we added info screen
                            contactPages.setHasMore(true);
                        }
                    } catch (Exception ignored) {
                        // swallow
                    }
                }

                @Override
                public void onError(String error) {
                    // setError drops the cached rows, but the paging position stays.
                    contactPages.setError(error);
                }
            });
        } else {
            // Reached when paging is finished or no device is selected. Observers get the
            // unchanged state so a waiting view can settle.
            contactPages.notifyObservers();
        }
    }

    /**
     * Load fenteVel config state.
     */
    public void loadFenteVelState() {
        // cancel the current call
        if (fenteVelStateCall != null) {
            fenteVelStateCall.cancel();
        }
        // Without a device, the earlier call is still cancelled and importStateStore keeps its old
        // value.
        if (selectedDevice.getValue() == null) {
            return;
        }
        fenteVelStateCall = ApiServiceHolder.getService().getImportState(selectedDevice.getValue().id);
        importStateStore.setLoading(true);
        fenteVelStateCall.enqueue(new ApiCallback<ParentDynamicObject>() {
            @Override
            public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                // The info screen and backup bundle are derived before the import state is
                // published, so import-state observers find them set. Unlike the page loads, the
                // import state is stored even when it is null.
                handleFenteVelInfoScreen(response);
                importStateStore.setValue(ParentDynamicObject.findFenteVelImportState(response));
            }

            @Override
            public void onError(String error) {
                importStateStore.setError(error);
            }
        });
    }

    private Call<ResponseWrapper<ParentDynamicObject>> fenteVelDeviceCall;

    /**
     * Load fenteVel device info.
     */
    public void loadFenteVelDeviceInfo(long deviceId) {
        // cancel the current call
        if (fenteVelDeviceCall != null) {
            fenteVelDeviceCall.cancel();
        }

        // find text thread with page observers
        final String activeThreadKey = findActiveThreadKey();

        // The active thread key, which may be null, is sent with the request. It is captured so
        // the callback publishes the same key it sent.
        fenteVelDeviceCall = ApiServiceHolder.getService().getNewContent(deviceId, activeThreadKey);
        fenteVelDeviceCall.enqueue(new ApiCallback<ParentDynamicObject>() {
            @Override
            public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                // keep track of the last device info
                handleDeviceInfoUpdate(response);
                // Device info has already reached the tracker; only the list invalidation below is
                // limited to the device still selected.
                if (selectedDevice == null || selectedDevice.getValue() == null || deviceId != selectedDevice.getValue().id) {
                    // ignore old device calls.
                    return;
                }
                FenteVelDeviceInfo deviceInfo = ParentDynamicObject.findFenteVelDeviceInfo(response);
                if (deviceInfo == null) {
                    return;
                }
                // check if text threads need refresh
                if (deviceInfo.getTextsNew() > 0) {
                    // Each positive new-item counter invalidates its list. Hidden lists are wiped
                    // so the next visit reloads them. On-screen lists keep their rows and get
                    // needsReload, so their next load call restarts from page 1.
                    try {
                        // clear text threads to force refresh when the page returns
                        if (!textThreadsPages.hasPageObservers()) {
                            // only clear if page is not active
                            textThreadsPages.setValue(null);
                        } else {
                            // flag the active page for reload
                            textThreadsPages.setNeedsReload(true);
                        }
                        // Per-thread lists are handled the same way; their map entries are not
                        // removed here.
                        for (String threadKey : textThreadPagesByKey.keySet()) {
                            PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> pages = textThreadPagesByKey.get(threadKey);
                            if (pages != null) {
                                if (!pages.hasPageObservers()) {
                                    pages.setValue(null);
                                } else {
                                    pages.setNeedsReload(true);
                                }
                            }
                        }
                        // publish the active thread key when it has new content
                        TextThreadNewContent newContent = ParentDynamicObject.findTextThreadNewContentObject(response);
                        // Announced only for the thread that was observed when the request was
                        // made.
                        if (newContent != null && newContent.getNewContent() && activeThreadKey != null) {
                            newTextThreadKey.setValue(activeThreadKey);
                        }
                    } catch (Exception e) {
                        // swallow
                    }
                }
                // Phone calls, contacts and web visits follow the same wipe-or-flag rule as the
                // text threads.
                if (deviceInfo.getPhoneCallsNew() > 0) {
                    // clear phone calls to force refresh when page returns
                    if (!phoneCallPages.hasPageObservers()) {
                        // only clear if page is not active
                        phoneCallPages.setValue(null);
                    } else {
                        // flag the active page for reload
                        phoneCallPages.setNeedsReload(true);
                    }
                }
                if (deviceInfo.getContactsNew() > 0) {
                    // clear contacts to force refresh when page returns
                    if (!contactPages.hasPageObservers()) {
                        // only clear if page is not active
                        contactPages.setValue(null);
                    } else {
                        // flag the active page for reload
                        contactPages.setNeedsReload(true);
                    }
                }
                if (deviceInfo.getWebVisitsNew() > 0) {
                    // clear web visits to force refresh when page returns
                    if (!webVisitPages.hasPageObservers()) {
                        // only clear if page is not active
                        webVisitPages.setValue(null);
                    } else {
                        // flag the active page for reload
                        webVisitPages.setNeedsReload(true);
                    }
                }
            }

            // A failed request changes no state.
            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Handle for loadFenteVelState, cancelled on each new call.
     */
    private Call<ResponseWrapper<ParentDynamicObject>> fenteVelStateCall;

    public void loadPhoneCalls(boolean suppressInfoMessage, boolean force) {
        loadPhoneCallsPage(suppressInfoMessage, force, false);
    }

    /**
     * Same flow as loadContactsPage, for phone calls and without a search term. It rewinds on
     * force or a pending reload, requests the next page of 50, and on success merges the page
     * under the same info-screen and hasMore rules.
     */
    public void loadPhoneCallsPage(final boolean suppressInfoMessage, boolean force, boolean prevPage) {
        // cancel the current call
        if (phoneCallsCall != null) {
            phoneCallsCall.cancel();
        }
        if (force || phoneCallPages.needsReloadFlag()) {
            phoneCallPages.setValue(null);
        }
        if (phoneCallPages.canLoadMore() && selectedDevice.getValue() != null) {
            final int page = phoneCallPages.nextPage();
            phoneCallsCall = ApiServiceHolder.getService()
                    .getPhoneCalls(selectedDevice.getValue().id, 50, page, prevPage);
            if (suppressInfoMessage) {
                ParentDynamicObject.clearInfoScreen(phoneCallPages.getValue());
            }
            phoneCallPages.setLoading(true);
            phoneCallsCall.enqueue(new ApiCallback<ParentDynamicObject>() {
                @Override
                public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                    storeImportState(response);
                    storeDeviceInfo(response);
                    try {
                        // Example: 50 calls and no info screen leave hasMore true after addPage.
                        // Fewer than 50 turn it off, and an info screen turns it back on.
                        boolean offlineMode = ParentDynamicObject.findPhoneCalls(response).size() > 0;
                        boolean hasInfoScreen = ParentDynamicObject.hasInfoScreen(response);
                        // add this page and move ahead
                        phoneCallPages.setPageOfLastLoad(page);
                        phoneCallPages.setHasMore(offlineMode); // set default has more

                        if ((!offlineMode && hasInfoScreen) || (offlineMode && !hasInfoScreen)) {
                            // the list need cleaning
                            ParentDynamicObject.clearInfoScreen(phoneCallPages.getValue());

                        }
                        phoneCallPages.addPage(response); // add the parsed list
                        if (ParentDynamicObject.hasInfoScreen(response)) {
                            // make sure to reload, since we added info screen
                            phoneCallPages.setHasMore(true);
                        }
                    } catch (Exception ignored) {
                        // swallow
                    }
                }

                @Override
                public void onError(String error) {
                    phoneCallPages.setError(error);
                }
            });
        } else {
            // Re-announces the current state when no request is made.
            phoneCallPages.notifyObservers();
        }
    }

    /**
     * Load the most recent contact details for a device and child
     */
    public void loadContactDetails() {
        // cancel the current call
        if (contactDetailCall != null) {
            contactDetailCall.cancel();
        }
        if (filteredContactDetailCall != null) {
            filteredContactDetailCall.cancel();
        }
        // Both a device and a child are needed. Without either, both earlier contact-detail calls
        // are still cancelled and nothing is loaded.
        if ((selectedDevice == null || selectedDevice.getValue() == null)) {
            return;
        }
        if ((selectedChild == null || selectedChild.getValue() == null)) {
            return;
        }
        // load full contact details
        contactDetailCall = ApiServiceHolder.getService()
                .getServicePreferences(selectedChild.getValue().id, selectedDevice.getValue().id);
        // Shows loading without dropping the current details.
        contactDetailsPages.setLoading(true);
        contactDetailCall.enqueue(new ApiCallback<ParentDynamicObject>() {
            @Override
            public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                try {
                    // Replaces all rows, and the Integer.MAX_VALUE page size then ends paging.
                    contactDetailsPages.setPage(response, true);
                } catch (Exception ignored) {
                    // swallow
                }
            }

            @Override
            public void onError(String error) {
                contactDetailsPages.setError(error);
            }
        });
    }

    /**
     * Load the text thread for a key
     */
    public void loadTextThreadsForKey(final String key, boolean force) {
        // cancel the current call
        if (textThreadsForKeyCall != null) {
            // Cancels the in-flight load for any key, not only this one.
            textThreadsForKeyCall.cancel();
        }
        final PagedList<ArrayList<ParentDynamicObject>, ParentDynamicObject> keyPages = getTextThreadPages(key);
        if (force || keyPages.needsReloadFlag()) {
            // Rewinds only this key's pages.
            keyPages.setValue(null);
        }
        if (keyPages.canLoadMore() && selectedDevice.getValue() != null) {
            final int page = keyPages.nextPage();
            textThreadsForKeyCall = ApiServiceHolder.getService()
                    .getTextThread(selectedDevice.getValue().id, key, 50, page);
            keyPages.setLoading(true);
            textThreadsForKeyCall.enqueue(new ApiCallback<ParentDynamicObject>() {
                @Override
                public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                    // Recorded first, before parsing, so the next call asks for the following page
                    // even when loadPage below throws.
                    keyPages.setPageOfLastLoad(page);
                    storeImportState(response);
                    storeDeviceInfo(response);
                    boolean unfinishedPage = false;
                    ArrayList<TextThread> textThreads = ParentDynamicObject.findTextThreads(response);
                    // hasMore is set here from whether the first thread has texts. loadPage with
                    // textThreadFilter then assigns hasMore from the filter, so the filter's
                    // answer is what remains.
                    if (textThreads != null && textThreads.size() != 0
                            && textThreads.get(0).getTexts() != null
                            && textThreads.get(0).getTexts().size() != 0) {
                        // the first thread has texts, so there may be more to show
                        unfinishedPage = true;
                    }
                    keyPages.setHasMore(unfinishedPage);
                    try {
                        // Appends the page. Another page is requested only if every thread in this
                        // one carries at least 50 texts.
                        keyPages.loadPage(response, false, textThreadFilter);
                    } catch (Exception ignored) {
                        // swallow
                    }
                }

                @Override
                public void onError(String error) {
                    keyPages.setError(error);
                }
            });
        } else {
            // Re-announces the current state when no request is made.
            keyPages.notifyObservers();
        }
    }

    /**
     * Load text threads for a device
     */
    public void loadTextThreads(boolean suppressInfoMessage, boolean force) {
        // Same as loadTextThreadsPage with prevPage false.
        loadTextThreadsPage(suppressInfoMessage, force, false);
    }

    private Call<ResponseWrapper<ParentDynamicObject>> textThreadsCall;

    /**
     * Load a page of text threads for a device
     */
    public void loadTextThreadsPage(final boolean suppressInfoMessage, boolean force, boolean prevPage) {
        // cancel the current call
        if (textThreadsCall != null) {
            textThreadsCall.cancel();
        }
        // Same rewind rule as the other paged loads: a forced load or a pending reload starts
        // again at page 1.
        if (force || textThreadsPages.needsReloadFlag()) {
            textThreadsPages.setValue(null);
        }
        if (textThreadsPages.canLoadMore() && selectedDevice.getValue() != null) {
            // The page number is taken before the call and captured for the callback.
            final int page = textThreadsPages.nextPage();
            textThreadsCall = ApiServiceHolder.getService().getTextThreads(selectedDevice.getValue().id, 50, page, prevPage);
            if (suppressInfoMessage) {
                ParentDynamicObject.clearInfoScreen(textThreadsPages.getValue());
            }
            textThreadsPages.setLoading(true);
            textThreadsCall.enqueue(new ApiCallback<ParentDynamicObject>() {
                @Override
                public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                    storeImportState(response);
                    storeDeviceInfo(response);
                    try {
                        boolean offlineMode;
                        {
                            List<TextThread> textThreads = ParentDynamicObject.findTextThreads(response);
                            // Finding threads on this page sets the default for hasMore, as
                            // contacts do in loadContactsPage.
                            offlineMode = textThreads.size() > 0;
                        }
                        boolean hasInfoScreen = ParentDynamicObject.hasInfoScreen(response);
                        // add this page and move ahead to the next page
                        textThreadsPages.setPageOfLastLoad(page);
                        textThreadsPages.setHasMore(offlineMode); // set default has more
                        if ((!offlineMode && hasInfoScreen) || (offlineMode && !hasInfoScreen)) {
                            // the list need cleaning
                            ParentDynamicObject.clearInfoScreen(textThreadsPages.getValue());

                        }
                        // addPage ends paging for responses under 50 entries; an info screen below
                        // turns it back on.
                        textThreadsPages.addPage(response); // add the parsed list
                        if (ParentDynamicObject.hasInfoScreen(response)) {
                            // make sure to reload, since we added info screen
                            textThreadsPages.setHasMore(true);
                        }
                    } catch (Exception ignored) {
                        // swallow
                    }
                }

                @Override
                public void onError(String error) {
                    textThreadsPages.setError(error);
                }
            });
        } else {
            // Re-announces the current state when no request is made.
            textThreadsPages.notifyObservers();
        }
    }

    private Call<ResponseWrapper<ParentDynamicObject>> webVisitsCall;

    /**
     * Load web visits for a device
     */
    public void loadWebVisits(boolean suppressInfoMessage, boolean force) {
        // Same as loadWebVisitsPage with prevPage false.
        loadWebVisitsPage(suppressInfoMessage, force, false);
    }

    /**
     * Same flow as loadPhoneCallsPage, for web visits, with the same rewind, info-screen and
     * hasMore rules.
     */
    public void loadWebVisitsPage(final boolean suppressInfoMessage, boolean force, boolean prevPage) {
        // cancel the current call
        if (webVisitsCall != null) {
            webVisitsCall.cancel();
        }
        if (force || webVisitPages.needsReloadFlag()) {
            webVisitPages.setValue(null);
        }
        if (webVisitPages.canLoadMore() && selectedDevice.getValue() != null) {
            final int page = webVisitPages.nextPage();
            webVisitsCall = ApiServiceHolder.getService()
                    .getWebVisits(selectedDevice.getValue().id, 50, page, prevPage);
            if (suppressInfoMessage) {
                ParentDynamicObject.clearInfoScreen(webVisitPages.getValue());
            }
            webVisitPages.setLoading(true);
            webVisitsCall.enqueue(new ApiCallback<ParentDynamicObject>() {
                @Override
                public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                    storeImportState(response);
                    storeDeviceInfo(response);
                    try {
                        // Finding web visits on this page sets the default for hasMore.
                        boolean offlineMode = ParentDynamicObject.findWebVisits(response).size() > 0;
                        boolean hasInfoScreen = ParentDynamicObject.hasInfoScreen(response);
                        // add this page and move ahead to the next page
                        webVisitPages.setPageOfLastLoad(page);
                        webVisitPages.setHasMore(offlineMode); // set default has more
                        if ((!offlineMode && hasInfoScreen) || (offlineMode && !hasInfoScreen)) {
                            // the list need cleaning
                            ParentDynamicObject.clearInfoScreen(webVisitPages.getValue());

                        }
                        webVisitPages.addPage(response); // add the parsed list
                        if (ParentDynamicObject.hasInfoScreen(response)) {
                            // make sure to reload, since we added info screen
                            webVisitPages.setHasMore(true);
                        }
                    } catch (Exception ignored) {
                        // swallow
                    }
                }

                @Override
                public void onError(String error) {
                    webVisitPages.setError(error);
                }
            });
        } else {
            // Re-announces the current state when no request is made.
            webVisitPages.notifyObservers();
        }
    }


    /**
     * Request a Device Sync
     */
    private Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> deviceSyncCall;

    /**
     * The earlier sync call is cancelled even when no device is selected and no new call follows.
     */
    public void requestDeviceSync() {
        // cancel the current call
        if (deviceSyncCall != null) {
            deviceSyncCall.cancel();
        }
        if (selectedDevice.getValue() == null) {
            return;
        }
        deviceSyncCall = ApiServiceHolder.getService().requestDeviceSync(selectedDevice.getValue().id);
        deviceSyncCall.enqueue(new ApiCallback<ResponseWrapper.ObjectOrError>() {
            // Either way the import button shows the state the server holds now.
            @Override
            public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> wrapper) {
                loadFenteVelState();
            }

            @Override
            public void onError(String error) {
                loadFenteVelState();
            }
        });
    }

    /**
     * Requests the concerned apps for the selected device, using both its child id and its own id.
     */
    public void loadChildDeviceInfo() {
        // cancel the current call
        if (deviceInfoCall != null) {
            deviceInfoCall.cancel();
        }
        if (selectedDevice == null || selectedDevice.getValue() == null) {
            return;
        }
        deviceInfoCall = ApiServiceHolder.getService().getConcernedApps(selectedDevice.getValue().childId, selectedDevice.getValue().id);
        deviceObjectsState.setLoading(true);
        deviceInfoCall.enqueue(new ApiCallback<ParentDynamicObject>() {
            @Override
            public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                deviceObjectsState.setValue(response);
            }

            @Override
            public void onError(String error) {
                deviceObjectsState.setError(error);
            }
        });
    }

    /**
     * Children are always refetched, and a previous fetch is cancelled. On success the selection
     * cascade runs through selectDefaultChild.
     */
    public void loadChildren() {
        // cancel the current call
        if (childrenCall != null) {
            childrenCall.cancel();
        }
        childrenCall = ApiServiceHolder.getService().getChildrenAndDevices();
        childrenState.setLoading(true);
        childrenCall.enqueue(new ApiCallback<Child>() {
            @Override
            public void onSuccess(ResponseWrapper<Child> response) {
                childrenState.setValue(response);
                // Runs after childrenState is set, because selectChild searches that list.
                selectDefaultChild();
            }

            @Override
            public void onError(String error) {
                childrenState.setError(error);
            }
        });
    }

    /**
     * Keeps the current child when its id is still in the list, refreshing it to the new object.
     * Otherwise it picks the first child. With no list or an empty one, it clears the selection
     * and every device-dependent holder. Example: selected id 7 with list [3, 7] reselects 7,
     * while list [3] selects 3.
     */
    public void selectDefaultChild() {
        // select first child if none is selected, else use data from the last call of child list to fix existing child object data.
        if (childrenState.getValue() != null) {
            if (selectedChild.getValue() != null) {
                for (Child child : childrenState.getValue()) {
                    if (child.id == selectedChild.getValue().id) {
                        selectChild(child.id);
                        return;
                    }
                }
            }
            if (!childrenState.getValue().isEmpty()) {
                selectChild(childrenState.getValue().get(0).id);
                return;
            }
        }
        // Uses setValue(null) rather than reset, so observers stay attached and are told the data
        // is gone.
        selectedChild.setValue(null);
        selectedDevice.setValue(null);
        deviceObjectsState.setValue(null);
        textThreadsPages.setValue(null);
        for (ObservableValue<ArrayList<ParentDynamicObject>> pagedList : textThreadPagesByKey.values()) {
            pagedList.setValue(null);
        }
        // Entries are removed after observers are told null, so later getTextThreadPages calls
        // create fresh lists.
        textThreadPagesByKey.clear();
        phoneCallPages.setValue(null);
        contactPages.setValue(null);
        for (ObservableValue<ArrayList<ParentDynamicObject>> data : objectsByKey.values()) {
            data.setValue(null);
        }
        objectsByKey.clear();
        webVisitPages.setValue(null);
        contactDetailsPages.setValue(null);
        // reset fenteVel states
        importStateStore.setValue(null);
        fenteVelDeviceInfoState.setValue(null);
        backupImportBundleState.setValue(null);
        infoScreenState.setValue(null);
    }

    /**
     * Keeps the current device when its id is still among the selected child's devices, refreshing
     * it to the new object. Otherwise it picks the child's first device. With no child or no
     * devices, it clears the device and its data.
     */
    public void selectDefaultDevice() {
        // select first device if none is selected, else use data from the selected child to fix existing device object data.
        if (selectedChild.getValue() != null) {
            if (selectedDevice.getValue() != null) {
                for (Device device : selectedChild.getValue().devices) {
                    if (device.id == selectedDevice.getValue().id) {
                        selectDevice(device.id);
                        return;
                    }
                }
            }
            if (!selectedChild.getValue().devices.isEmpty()) {
                selectDevice(selectedChild.getValue().devices.get(0).id);
                return;
            }
        }
        // Same clearing as in selectDefaultChild, except the child selection is left as it is.
        selectedDevice.setValue(null);
        deviceObjectsState.setValue(null);
        textThreadsPages.setValue(null);
        for (ObservableValue<ArrayList<ParentDynamicObject>> pagedList : textThreadPagesByKey.values()) {
            pagedList.setValue(null);
        }
        textThreadPagesByKey.clear();
        phoneCallPages.setValue(null);
        contactPages.setValue(null);
        for (ObservableValue<ArrayList<ParentDynamicObject>> data : objectsByKey.values()) {
            data.setValue(null);
        }
        objectsByKey.clear();
        webVisitPages.setValue(null);
        contactDetailsPages.setValue(null);
        // reset fenteVel states
        importStateStore.setValue(null);
        fenteVelDeviceInfoState.setValue(null);
        backupImportBundleState.setValue(null);
        infoScreenState.setValue(null);
    }

    /**
     * Request Sync
     */
    private Call<ResponseWrapper<ResponseWrapper.ObjectOrError>> syncCall;

    /**
     * Both outcomes are ignored; the handle is kept only for cancelling.
     */
    public void requestAppSync() {
        // cancel the current call
        if (syncCall != null) {
            syncCall.cancel();
        }
        syncCall = ApiServiceHolder.getService().requestAppSync();
        syncCall.enqueue(new ApiCallback<ResponseWrapper.ObjectOrError>() {
            @Override
            public void onSuccess(ResponseWrapper<ResponseWrapper.ObjectOrError> wrapper) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    Call appOfConcernCall;

    /**
     * Without a device, an error is reported instead of loading.
     */
    public void loadAppOfConcern(String type) {
        if (selectedDevice.getValue() == null) {
            appOfConcernState.setError("Device not selected");
            return;
        }
        loadAppOfConcernFor(selectedDevice.getValue().operatingSystem, type);
    }

    /**
     * Loading is set before choosing a platform, so an unsupported value moves from loading
     * straight to the error. Matching is case-sensitive: only "android" and "ios" are recognised.
     */
    public void loadAppOfConcernFor(String selectedDeviceOperatingSystem, String type) {
        // cancel the current call
        if (appOfConcernCall != null) {
            appOfConcernCall.cancel();
        }
        appOfConcernState.setLoading(true);
        if ("android".equals(selectedDeviceOperatingSystem)) {
            // appOfConcernCall is a raw Call so either platform's call fits the one field, which
            // makes the callback type unchecked.
            appOfConcernCall = ApiServiceHolder.getService().getAndroidApp(type);
            //noinspection unchecked
            appOfConcernCall.enqueue(new ApiCallback<AppOfConcernAndroid>() {
                @Override
                public void onSuccess(ResponseWrapper<AppOfConcernAndroid> wrapper) {
                    // Only the first element of the response is kept.
                    appOfConcernState.setValue(wrapper.get(0));
                }

                @Override
                public void onError(String error) {
                    appOfConcernState.setError(error);
                }
            });
        } else if ("ios".equals(selectedDeviceOperatingSystem)) {
            appOfConcernCall = ApiServiceHolder.getService().getIosApp(type);
            //noinspection unchecked
            appOfConcernCall.enqueue(new ApiCallback<AppOfConcernIOS>() {
                @Override
                public void onSuccess(ResponseWrapper<AppOfConcernIOS> wrapper) {
                    appOfConcernState.setValue(wrapper.get(0));
                }

                @Override
                public void onError(String error) {
                    appOfConcernState.setError(error);
                }
            });
        } else {
            appOfConcernState.setError("Unsupported device. Please consider updating.");
        }
    }

    /**
     * Requires childrenState to hold a list. An id not in the list changes nothing. A match sets
     * the child and then runs selectDefaultDevice, which picks a device and loads its data.
     */
    public void selectChild(long id) {
        for (Child child : childrenState.getValue()) {
            if (child.id == id) {
                selectedChild.setValue(child);
                selectDefaultDevice();
                break;
            }
        }
    }

    /**
     * Clears all device data only when switching to a different id. Re-selecting the same id keeps
     * the data, but still refreshes the device object and forces reloads of on-screen lists. A
     * selected child is required.
     */
    public void selectDevice(long id) {
        if (selectedDevice.getValue() != null && selectedDevice.getValue().id != id) {
            // clear out data if changing devices
            deviceObjectsState.setValue(null);
            textThreadsPages.setValue(null);
            for (ObservableValue<ArrayList<ParentDynamicObject>> pagedList : textThreadPagesByKey.values()) {
                pagedList.setValue(null);
            }
            textThreadPagesByKey.clear();
            phoneCallPages.setValue(null);
            contactPages.setValue(null);
            for (ObservableValue<ArrayList<ParentDynamicObject>> data : objectsByKey.values()) {
                data.setValue(null);
            }
            objectsByKey.clear();
            webVisitPages.setValue(null);
            contactDetailsPages.setValue(null);
            // reset fenteVel states
            importStateStore.setValue(null);
            fenteVelDeviceInfoState.setValue(null);
            backupImportBundleState.setValue(null);
            infoScreenState.setValue(null);
        }

        // If the id is not among the child's devices, nothing is selected or loaded, although the
        // previous device's data may already have been cleared above.
        for (Device device : selectedChild.getValue().devices) {
            if (device.id == id) {
                selectedDevice.setValue(device);
                // Device info loads whether or not anyone observes it.
                loadChildDeviceInfo();

                // only load data if repository knows observers are listening (this will force reload)
                if (textThreadsPages.hasPageObservers()) {
                    // force true makes each on-screen list restart at page 1, and true for
                    // suppressInfoMessage clears stale info screens first.
                    loadTextThreads(true, true);
                }
                if (phoneCallPages.hasPageObservers()) {
                    loadPhoneCalls(true, true);
                }
                if (contactPages.hasPageObservers()) {
                    loadContacts(true, "alpha", true);
                }
                if (webVisitPages.hasPageObservers()) {
                    loadWebVisits(true, true);
                }

                loadContactDetails(); // always load contact details
                break;
            }
        }
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm.setValue(searchTerm);
    }

    /**
     * Full reset: the holders listed here lose their data and their observers without being
     * notified, and paged lists rewind. Views must subscribe again afterwards.
     */
    public void clearAll() {
        childrenState.reset();
        deviceObjectsState.reset();
        selectedChild.reset();
        selectedDevice.reset();
        appOfConcernState.reset();
        searchTerm.reset();
        textThreadsPages.reset();
        clearTextThreadPages();
        phoneCallPages.reset();
        contactPages.reset();
        for (ObservableValue<ArrayList<ParentDynamicObject>> data : objectsByKey.values()) {
            data.reset();
        }
        objectsByKey.clear();
        webVisitPages.reset();
        contactDetailsPages.reset();
        // reset fenteVel states
        importStateStore.reset();
        fenteVelDeviceInfoState.reset();
        backupImportBundleState.reset();
        infoScreenState.reset();
        fenteVelTracker.clear();
    }

    /**
     * Resets each per-thread list, detaching its observers, then forgets all keys.
     */
    public void clearTextThreadPages() {
        for (ObservableValue<ArrayList<ParentDynamicObject>> pagedList : textThreadPagesByKey.values()) {
            pagedList.reset();
        }
        textThreadPagesByKey.clear();
    }

    /**
     * Sends the review and display choices with the request and shows the response as the new
     * contact details. Both contact-detail calls are cancelled first, as in loadContactDetails, so
     * only the latest answer reaches contactDetailsPages.
     */
    public void loadContactDetailsFiltered(boolean namesNeedsReview, boolean phoneNeedsReview, boolean useObfuscatedValues, boolean reviewedNames, boolean reviewedPhone) {
        // cancel the current calls for contact detail calls
        if (contactDetailCall != null) {
            contactDetailCall.cancel();
        }
        if (filteredContactDetailCall != null) {
            filteredContactDetailCall.cancel();
        }
        if ((selectedDevice == null || selectedDevice.getValue() == null)) {
            return;
        }
        if ((selectedChild == null || selectedChild.getValue() == null)) {
            return;
        }
        // load filtered contact details
        filteredContactDetailCall = ApiServiceHolder.getService()
                .updateServicePreferences(selectedChild.getValue().id, selectedDevice.getValue().id,
                        namesNeedsReview, phoneNeedsReview, useObfuscatedValues, reviewedNames, reviewedPhone);
        contactDetailsPages.setLoading(true);
        filteredContactDetailCall.enqueue(new ApiCallback<ParentDynamicObject>() {
            @Override
            public void onSuccess(ResponseWrapper<ParentDynamicObject> response) {
                try {
                    // Replaces all rows, the same as loadContactDetails.
                    contactDetailsPages.setPage(response, true);
                } catch (Exception ignored) {
                    // swallow
                }
            }

            @Override
            public void onError(String error) {
                contactDetailsPages.setError(error);
            }
        });
    }

    public ObservableValue<ArrayList<ParentDynamicObject>> getDeviceObjects() {
        return deviceObjectsState;
    }

    public ObservableValue<FenteVelBackupImportBundle> getBackupImportBundleState() {
        return backupImportBundleState;
    }

    public ObservableValue<ArrayList<Child>> getChildrenState() {
        return childrenState;
    }
}
