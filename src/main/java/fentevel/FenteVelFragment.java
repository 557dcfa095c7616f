package fentevel;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.safer_text.FenteVelBackupImportBundle;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.view.fentevel.import_button.ImportButtonController;
import com.tortenix.parentapp.R;

import backupimport.BackupImportFragment;
import ui.base.BaseFragment;
import calllog.RecentCallsFragment;
import app.chatlist.RecentChatsFragment;
import app.contacts.FenteVelContactsFragment;
import app.core.ParentDataRepository;
import dialog.AboutTimerDialog;
import events.DeviceActionEvent;
import infoscreen.InfoScreenFragment;
import listeners.SaferTextListener;
import app.screens.AnomalyFragment;
import app.ui.MessageDialogFragment;
import settings.SettingsFragment;
import safertextimport.ImportHost;
import utils.UrlOpener;
import ui.fentevel.webvisits.FenteVelWebVisitsFragment;

/**
 * Hosts five tabs. Positions 0 to 3 (texts, calls, contacts, web visits) share one index for
 * badges and saved scroll states; position 4 is settings.
 */
public class FenteVelFragment extends BaseFragment implements SaferTextListener, AboutTimerDialog.Listener, BackupImportFragment.Listener, InfoScreenFragment.InfoScreenListener, LoadingDialog, ImportHost {

    private AHBottomNavigation bottomNavigation;
    private ListenerCallback listener;

    private FenteVelDeviceInfo deviceInfo;

    private ImportButtonController importButtonController;

    public interface ListenerCallback {
        void onActiveChanged(boolean active);
    }

    public void setListener(ListenerCallback listener) {
        this.listener = listener;
    }

    // Saved state
    private Parcelable savedStates[] = new Parcelable[4];

    /**
     * Back closes the top info screen first, then the info screen, then lets the content tab
     * handle it. An AnomalyFragment on top returns false so back is never consumed by it.
     */
    @Override
    public boolean handleBackPress() {

        Fragment topInfoFragment = getTopInfoFragment();
        if (topInfoFragment != null) {
            if (topInfoFragment instanceof AnomalyFragment)
                return false;

            removeTopInfoFragment();
            return true;
        } else if (getInfoFragment() != null) {
            removeInfoFragment();
            return true;
        } else {
            Fragment fragment = getContentFragment();
            if (fragment != null && fragment instanceof BaseFragment) {
                if (((BaseFragment)fragment).handleBackPress()) {
                    return true;
                }
            }
        }

        return false;
    }

    private ParentDataRepository.ValueObserver<FenteVelBackupImportBundle> backupImportObserver = this::onBackupImportResult;
    private ParentDataRepository.ValueObserver<InfoScreen> infoScreenObserver = this::handleInfoScreenResult;

    private long shownDeviceId = -1;

    /**
     * Runs when the selected device changes. Screens, badges and scroll positions from the
     * previous device must not carry over.
     */
    private ParentDataRepository.ValueObserver<Device> deviceObserver = observableValue -> {
        // Called at once when added and on every set; only another device goes on.
        long deviceId = observableValue.getValue() != null ? observableValue.getValue().id : -1;
        if (deviceId == shownDeviceId) {
            return;
        }
        shownDeviceId = deviceId;
        // Device changed: drop info screens, content and saved states
        removeInfoFragments();
        refreshContentFragment();
        refreshDeviceInfo(true, true);
        // A new array of four empty slots; settings (tab 4) never has a slot.
        savedStates = new Parcelable[4];
        // The import state carries the button's state and the not-activated / backup screens.
        ParentDataRepository.getInstance().loadFenteVelState();
    };

    /**
     * Only ContentFragment tabs are cleared; the settings tab is left as is.
     */
    private void refreshContentFragment() {
        Fragment fragment = getContentFragment();
        if (fragment != null && fragment instanceof ContentFragment) {
            ((ContentFragment) fragment).clearFragments();
        }
    }

    private Fragment getContentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.safer_text_fragment_container);
    }

    private Fragment getInfoFragment() {
        return getChildFragmentManager().findFragmentById(R.id.safer_text_info_fragment_container);
    }

    private Fragment getTopInfoFragment() {
        return getChildFragmentManager().findFragmentById(R.id.safer_text_top_info_fragment_container);
    }

    private void onBackupImportResult(ParentDataRepository.ObservableValue<FenteVelBackupImportBundle> backupImportObservableValue) {
        if (backupImportObservableValue != null && backupImportObservableValue.getValue() != null) {
            showBackupImportInfo(backupImportObservableValue.getValue());
        }
    }

    private void handleInfoScreenResult(ParentDataRepository.ObservableValue<InfoScreen> infoScreenObservable) {
        if (infoScreenObservable != null && infoScreenObservable.getValue() != null) {
            if (infoScreenObservable.getValue().getFormat().equalsIgnoreCase("not_activated"))
                showNotActivatedInfo(infoScreenObservable.getValue());
            else if (infoScreenObservable.getValue().getFormat().equalsIgnoreCase("text"))
                showInfoScreen(infoScreenObservable.getValue());
        }
    }

    private ParentDataRepository.ValueObserver<FenteVelDeviceInfo> deviceInfoObserver = this::handleDeviceInfoResult;

    /**
     * Badges are updated without clearing. No reload here: a reload's answer comes back to this
     * observer.
     */
    private void handleDeviceInfoResult(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> deviceInfoObservable) {
        if (deviceInfoObservable != null && deviceInfoObservable.getValue() != null) {
            updateBadges(deviceInfoObservable.getValue(), false);
        }
    }

    // The wait shown after asking the device to import; the next import state ends it.
    private MessageDialogFragment importWait;

    private ParentDataRepository.ValueObserver<FenteVelImportState> importStateObserver = state -> {
        if (state != null && !state.isLoading() && (state.getValue() != null || state.getError() != null)) {
            dismiss();
        }
    };

    @Override
    public void onImportButtonPressed() {
        start();
    }

    @Override
    public void start() {
        if (importWait == null && isAdded()) {
            importWait = MessageDialogFragment.newInstance(getString(R.string.safer_text_import_wait));
            importWait.show(getChildFragmentManager(), "import_wait");
        }
        ParentDataRepository.getInstance().requestDeviceSync();
    }

    @Override
    public void dismiss() {
        if (importWait != null) {
            importWait.dismissAllowingStateLoss();
            importWait = null;
        }
    }

    /**
     * Positions follow the order items are added in setupBottomNavigation. wasSelected is not
     * checked; each show method returns early when its tab is already displayed.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 0:
                showTextsFragment();
                return true;
            case 1:
                showCallsFragment();
                return true;
            case 2:
                showContactsFragment();
                return true;
            case 3:
                showWebVisitsFragment();
                return true;
            case 4:
                showSettingsFragment();
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing until the tracker holds device info. With updateBadge false only the reload
     * runs.
     */
    private void refreshDeviceInfo(boolean cleanUp, boolean updateBadge) {
        FenteVelDeviceInfo deviceInfo = ParentDataRepository.getInstance().getFenteVelTracker().findCurrentDeviceInfo();
        if (deviceInfo != null) {
            if (updateBadge)
                updateBadges(deviceInfo, cleanUp);
            ParentDataRepository.getInstance().loadFenteVelDeviceInfo(deviceInfo.getId());
        }
    }

    /**
     * Clears both info layers, top first; each is skipped when empty.
     */
    private void removeInfoFragments() {
        Fragment fragment = getTopInfoFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragment = getInfoFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void removeInfoFragment() {
        Fragment fragment = getInfoFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void removeTopInfoFragment() {
        Fragment fragment = getTopInfoFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void showInfoFragment(Fragment infoFragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_info_fragment_container, infoFragment).commit();
    }

    /**
     * Stores the scroll state of the tab being left under that tab's index. It must run before the
     * container is replaced, since it reads the current content fragment.
     */
    private void saveFragmentState() {
        Fragment fragment = getContentFragment();
        if (fragment != null && fragment instanceof ContentFragment) {
            if (fragment instanceof RecentChatsFragment) {
                savedStates[0] = ((ContentFragment)fragment).saveScrollState();
            } else if (fragment instanceof RecentCallsFragment) {
                savedStates[1] = ((ContentFragment)fragment).saveScrollState();
            } else if (fragment instanceof FenteVelContactsFragment) {
                savedStates[2] = ((ContentFragment)fragment).saveScrollState();
            } else if (fragment instanceof FenteVelWebVisitsFragment) {
                savedStates[3] = ((ContentFragment)fragment).saveScrollState();
            }
        }
    }

    /**
     * Item order fixes tab positions 0 to 4, which onTabSelected, savedStates and the badge
     * indices rely on.
     */
    private void setupBottomNavigation() {
        bottomNavigation.addItem(new AHBottomNavigationItem(0, R.drawable.ic_safer_text_bb_chats, R.color.bb_darkBackgroundColor));
        bottomNavigation.addItem(new AHBottomNavigationItem(0, R.drawable.ic_safer_text_bb_calls, R.color.bb_darkBackgroundColor));
        bottomNavigation.addItem(new AHBottomNavigationItem(0, R.drawable.ic_safer_text_bb_contacts, R.color.bb_darkBackgroundColor));
        bottomNavigation.addItem(new AHBottomNavigationItem(0, R.drawable.ic_safer_text_bb_browsing, R.color.bb_darkBackgroundColor));
        bottomNavigation.addItem(new AHBottomNavigationItem(0, R.drawable.ic_safer_text_bb_settings, R.color.bb_darkBackgroundColor));

        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.gray_background));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
        bottomNavigation.setSelectedBackgroundVisible(true);

        bottomNavigation.setAccentColor(ContextCompat.getColor(getContext(), R.color.safer_text_bb_active));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(getContext(), R.color.safer_text_bb_inactive));
        bottomNavigation.setColored(false);
        bottomNavigation.setOnTabSelectedListener(this::onTabSelected);

        // Set last, after the listener, so the initial selection can go through onTabSelected.
        bottomNavigation.setCurrentItem(0);
    }

    // Not activated: show the anomaly screen
    private void showNotActivatedInfo(InfoScreen infoScreen) {
        // Returns early when AnomalyFragment is already on top, so repeated results do not stack
        // copies. Any other top info screen is replaced.
        if (getTopInfoFragment() instanceof AnomalyFragment)
            return;

        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_top_info_fragment_container, AnomalyFragment.newInstance(infoScreen)).commit();
    }

    private void showBackupImportInfo(FenteVelBackupImportBundle backupImportBundle) {
        // Same guard for BackupImportFragment.
        if (getTopInfoFragment() instanceof BackupImportFragment)
            return;

        BackupImportFragment backupImportFragment = BackupImportFragment.newInstance(backupImportBundle.getInfoScreen());
        backupImportFragment.setListener(this);

        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_top_info_fragment_container, backupImportFragment).commit();
    }


    @Override
    public void onPermissionResult(DeviceActionEvent deviceAction) {
        if (!deviceAction.isInternal()) {
            // Open external link to fix the problem
            UrlOpener.openUrl(this, deviceAction.url);
        } else {
            // Hide this fragment and open settings screen
            removeTopInfoFragment();
            // Internal actions lead to the settings tab (position 4). The check covers calls made
            // before the view exists.
            if (bottomNavigation != null) {
                bottomNavigation.setCurrentItem(4);
            }
        }
    }

    @Override
    public void onPermissionDenied(DeviceActionEvent deviceAction) {
    }

    @Override
    public void onTopInfoAction() {
        if (bottomNavigation != null) {
            bottomNavigation.setCurrentItem(4);
        }
    }

    @Override
    public void onCloseTopInfo() {
        // Hide the fragment
        removeTopInfoFragment();
    }

    private void showCallsFragment() {
        if (getContentFragment() instanceof RecentCallsFragment)
            return;

        // The flag is true only when device info is known and reports new calls; before the first
        // update it is false.
        RecentCallsFragment recentCallsFragment = RecentCallsFragment.newInstance(this.deviceInfo != null && this.deviceInfo.getPhoneCallsNew() > 0);

        recentCallsFragment.setListener(this);

        // Restore state
        if (savedStates[1] != null) {
            recentCallsFragment.restoreState(savedStates[1]);
        }

        recentCallsFragment.setController(importButtonController);
        // Backup current fragment
        saveFragmentState();

        // The badge is cleared on open but deviceInfo keeps its count until the next update.
        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_fragment_container, recentCallsFragment).commit();
        // Reset calls badge
        bottomNavigation.setNotification(null, 1);
    }

    private void showTextsFragment() {
        if (getContentFragment() instanceof RecentChatsFragment)
            return;

        // Same flow as calls, using slot 0 and the texts count.
        RecentChatsFragment recentChatsFragment = RecentChatsFragment.newInstance(this.deviceInfo != null && this.deviceInfo.getTextsNew() > 0);

        recentChatsFragment.setListener(this);

        // Restore state
        if (savedStates[0] != null) {
            recentChatsFragment.restoreState(savedStates[0]);
        }

        recentChatsFragment.setController(importButtonController);
        // Backup current fragment
        saveFragmentState();

        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_fragment_container, recentChatsFragment).commit();
        // Reset text badge
        bottomNavigation.setNotification(null, 0);
    }

    private void showContactsFragment() {
        if (getContentFragment() instanceof FenteVelContactsFragment)
            return;

        // Same flow, using slot 2 and the contacts count.
        FenteVelContactsFragment contactsFragment = FenteVelContactsFragment.newInstance(this.deviceInfo != null && this.deviceInfo.getContactsNew() > 0);

        contactsFragment.setListener(this);

        // Restore state
        if (savedStates[2] != null) {
            contactsFragment.restoreState(savedStates[2]);
        }

        contactsFragment.setController(importButtonController);
        // Backup current fragment
        saveFragmentState();

        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_fragment_container, contactsFragment).commit();
        // Reset contacts badge
        bottomNavigation.setNotification(null, 2);
    }

    private void showInfoScreen(InfoScreen infoScreen) {
        // Same guard for InfoScreenFragment, which is also placed in the top info container.
        if (getTopInfoFragment() instanceof InfoScreenFragment)
            return;

        InfoScreenFragment infoScreenFragment = InfoScreenFragment.newInstance("", infoScreen);
        infoScreenFragment.setListener(this);

        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_top_info_fragment_container, infoScreenFragment).commit();
    }

    @Override
    public void onAboutTimerRequested() {
        AboutTimerDialog dialog = AboutTimerDialog.newInstance(this.getString(R.string.safer_text_import_button_about_timer), this.getString(R.string.safer_text_import_button_about_timer_message));
        dialog.setListener(this);
        showInfoFragment(dialog);
    }

    /**
     * Settings has no saved state, no badge and no controller. The tab being left is still saved.
     */
    private void showSettingsFragment() {
        if (getContentFragment() instanceof SettingsFragment)
            return;

        SettingsFragment settingsFragment = new SettingsFragment();

        // Backup current fragment
        saveFragmentState();

        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_fragment_container, settingsFragment).commit();
    }

    private void showWebVisitsFragment() {
        if (getContentFragment() instanceof FenteVelWebVisitsFragment)
            return;

        // Same flow, using slot 3 and the web visits count.
        FenteVelWebVisitsFragment webVisitsFragment = FenteVelWebVisitsFragment.newInstance(this.deviceInfo != null && this.deviceInfo.getWebVisitsNew() > 0);

        webVisitsFragment.setListener(this);

        // Restore state
        if (savedStates[3] != null) {
            webVisitsFragment.restoreState(savedStates[3]);
        }

        webVisitsFragment.setController(importButtonController);
        // Backup current fragment
        saveFragmentState();

        getChildFragmentManager().beginTransaction().replace(R.id.safer_text_fragment_container, webVisitsFragment).commit();
        // Reset web visits badge
        bottomNavigation.setNotification(null, 3);
    }


    @Override
    public void onInfoClosed() {
        removeTopInfoFragment();
    }

    @Override
    public void onInfoDismissed() {
        removeInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safer_text, container, false);

        bottomNavigation = view.findViewById(R.id.safer_text_bottom_navigation);

        // Init importButtonController
        importButtonController = new ImportButtonController(getActivity(), this);

        setupBottomNavigation();

        return view;
    }

    /**
     * Info for a device other than the selected one is ignored entirely, including the deviceInfo
     * field.
     */
    private void updateBadges(FenteVelDeviceInfo deviceInfo, boolean cleanUp) {
        // Check the device
        if (ParentDataRepository.getInstance().isSelectedDevice(deviceInfo.getId())) {
            this.deviceInfo = deviceInfo;

            // Update badges for new device information
            bottomNavigation.setNotification( deviceInfo.getTextsNew() > 0 ? String.valueOf(deviceInfo.getTextsNew()) : null, 0);
            bottomNavigation.setNotification( deviceInfo.getPhoneCallsNew() > 0 ? String.valueOf(deviceInfo.getPhoneCallsNew()) : null, 1);
            bottomNavigation.setNotification( deviceInfo.getContactsNew() > 0 ? String.valueOf(deviceInfo.getContactsNew()) : null, 2);
            bottomNavigation.setNotification( deviceInfo.getWebVisitsNew() > 0 ? String.valueOf(deviceInfo.getWebVisitsNew()) : null, 3);

            // Reset saved state if new events are here
            if (deviceInfo.getTextsNew() > 0) {
                savedStates[0] = null;
            }
            if (deviceInfo.getPhoneCallsNew() > 0) {
                savedStates[1] = null;
            }
            if (deviceInfo.getContactsNew() > 0) {
                savedStates[2] = null;
            }
            if (deviceInfo.getWebVisitsNew() > 0) {
                savedStates[3] = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (importButtonController != null) {
            importButtonController.registerListeners();
        }

        // Every observer added here is removed in onPause. Keep the two lists matched, so no
        // callback arrives while paused and none is added twice.
        ParentDataRepository.getInstance().getSelectedDevice().addObserver(deviceObserver);
        ParentDataRepository.getInstance().getBackupImportBundleState().addObserver(backupImportObserver);
        ParentDataRepository.getInstance().getInfoScreenState().addObserver(infoScreenObserver);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().addObserver(deviceInfoObserver);
        // Register last device info observer
        ParentDataRepository.getInstance().getLastDeviceInfoState().addObserver(deviceInfoObserver);
        ParentDataRepository.getInstance().getImportStateStore().addObserver(importStateObserver);

        if (listener != null)
            listener.onActiveChanged(true);

        // Update badges from the current device info
        refreshDeviceInfo(false, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (importButtonController != null) {
            importButtonController.unregisterListeners();
        }

        ParentDataRepository.getInstance().getSelectedDevice().removeObserver(deviceObserver);
        ParentDataRepository.getInstance().getBackupImportBundleState().removeObserver(backupImportObserver);
        ParentDataRepository.getInstance().getInfoScreenState().removeObserver(infoScreenObserver);
        ParentDataRepository.getInstance().getFenteVelDeviceInfoState().removeObserver(deviceInfoObserver);
        // Unregister last device info observer
        ParentDataRepository.getInstance().getLastDeviceInfoState().removeObserver(deviceInfoObserver);
        ParentDataRepository.getInstance().getImportStateStore().removeObserver(importStateObserver);

        if (listener != null)
            listener.onActiveChanged(false);
    }
}
