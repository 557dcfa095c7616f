/*
 * Runs the parent's main screen: a top bar naming the selected child and device, a bottom
 * navigation bar that swaps tab screens into one fragment container, and dropdown dialogs for
 * switching or editing children and devices. While resumed, it observes the repository's children
 * list, selected child, selected device, app-of-concern state, search term and last device info,
 * plus the FenteVel tracker, and onPause removes all of them again. A children load started in
 * onResume reaches applyChildExtra, which selects a child. The child observer rebuilds the child
 * list and applies the device extra; the device observer then rechecks the current tab, applies
 * app extras and recomputes badges and stars. Child, device and app extras from the launch intent
 * are each applied once and then removed.
 */
package com.tortenix.parent.view.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.core.ParentDataRepository;
import app.core.FenteVelTracker;
import app.core.SessionManager;
import app.dropdown.AddChildItem;
import app.dropdown.AddDeviceItem;
import app.dropdown.DropdownFragment;
import app.dropdown.DropdownItem;
import app.dropdown.EditChildItem;
import app.dropdown.EditDeviceItem;
import app.dropdown.SelectChildItem;
import app.dropdown.SelectDeviceItem;
import app.screens.AnomalyFragment;
import app.screens.WebViewFragment;
import app.review.ReviewFragment;
import app.concern.ui.AppsOfConcernFragment;
import app.superpowers.schedule.EditScheduleFragment;
import app.superpowers.schedule.SchedulesFragment;
import app.superpowers.schedule.SuperpowersFragment;
import account.AccountFragment;
import ui.base.BaseActivity;
import ui.base.BaseFragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.data.model.AppOfConcernLarge;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.view.utils.NotificationTextView;
import com.tortenix.parentapp.R;

import fentevel.FenteVelFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Holds three or four tabs depending on hasFenteVel. It is assigned in onCreate, before
     * onResume registers any observer that calls setCurrentItem or setNotification on it.
     */
    private AHBottomNavigation bottomNavigation;
    /**
     * Title views for the selected child and device. A click opens the matching dropdown, and
     * setShowStar marks pending FenteVel items elsewhere.
     */
    private NotificationTextView currentChild;
    private NotificationTextView currentDevice;

    /**
     * Rebuilt by buildChildItems and buildDeviceItems on every selection or pending-state change;
     * deviceItems stays empty while no child is selected.
     */
    private ArrayList<DropdownItem> childItems;
    private ArrayList<DropdownItem> deviceItems;
    /**
     * The list handed to the dropdown dialog most recently, returned by getDropdownItems.
     */
    private ArrayList<DropdownItem> dropdownItems;
    /**
     * Id of the device whose tab screen was last rechecked, or -1 for none. Example: device 7
     * shown and reloaded as 7 leaves the screen alone; a switch to 9 stores 9 and re-selects the
     * current tab.
     */
    private long shownDeviceId = -1;

    /**
     * Registered as a field initializer because activity result launchers have to be registered
     * before the activity reaches STARTED; it is launched later from onCreate.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), MainActivity::onNotificationPermission);

    /**
     * Shows any error as a long toast. Once a non-null list arrives, it lets applyChildExtra
     * select the child named in the launch intent; later deliveries find the extra already
     * removed.
     */
    private final ParentDataRepository.ValueObserver<ArrayList<Child>> childrenObserver =
            new ParentDataRepository.ValueObserver<ArrayList<Child>>() {

                @Override
                public void onChanged(ParentDataRepository.ObservableValue<ArrayList<Child>> observable) {
                    if (observable.getError() != null) {
                        Toast.makeText(MainActivity.this, observable.getError(), Toast.LENGTH_LONG).show();
                    }

                    if (observable.getValue() != null) {
                        applyChildExtra();
                    }
                }
            };

    /**
     * Has three cases: a selected child, no child while children are still loading, and no child
     * after loading ends.
     */
    private final ParentDataRepository.ValueObserver<Child> childObserver =
            new ParentDataRepository.ValueObserver<Child>() {

                @Override
                public void onChanged(ParentDataRepository.ObservableValue<Child> observable) {
                    if (observable.getError() != null) {
                        Toast.makeText(MainActivity.this, observable.getError(), Toast.LENGTH_LONG).show();
                    }

                    if (observable.getValue() != null) {
                        // A selected child always reveals the content area, even if showLoading
                        // hid it earlier.
                        showContent();

                        currentChild.setText(observable.getValue().name);
                        currentChild.setVisibility(View.VISIBLE);

                        refreshChildDropdown(observable.getValue());
                        // Device selection from extras or pending items waits until a child is
                        // known, because devices are listed under the selected child.
                        applyDeviceExtra();
                    } else if (ParentDataRepository.getInstance().getChildrenState().isLoading()) {
                        // The spinner shows only while the children list loads and no child is
                        // selected yet.
                        showLoading();
                    } else {
                        showContent();

                        currentChild.setText("--");
                        currentChild.setVisibility(View.INVISIBLE);

                        refreshChildDropdown(null);

                        // With no child, the view returns to the first tab, whose handler clears
                        // stars and may show the anomaly screen.
                        bottomNavigation.setCurrentItem(0);
                    }
                }
            };

    /**
     * Updates the device title and list, rechecks the tab screen on a device switch, then applies
     * pending app extras and recomputes the pending badge and stars.
     */
    private final ParentDataRepository.ValueObserver<Device> deviceObserver =
            new ParentDataRepository.ValueObserver<Device>() {

                @Override
                public void onChanged(ParentDataRepository.ObservableValue<Device> observable) {
                    if (observable.getError() != null) {
                        Toast.makeText(MainActivity.this, observable.getError(), Toast.LENGTH_LONG).show();
                    }

                    if (observable.getValue() != null) {
                        currentDevice.setText(observable.getValue().name);
                        currentDevice.setVisibility(View.VISIBLE);

                        updateDeviceDropdown(observable.getValue());

                        // Re-selecting the tab already shown runs onTabSelected again, so that
                        // tab's screen is rechecked for the newly selected device while the
                        // position stays the same. The same device selected again (a reload)
                        // keeps the screen shown, such as an app review opened from a push.
                        if (observable.getValue().id != shownDeviceId) {
                            shownDeviceId = observable.getValue().id;
                            bottomNavigation.setCurrentItem(bottomNavigation.getCurrentItem());
                        }

                        // App extras are handled only after a device is selected, so the review
                        // load applies to that device's context.
                        applyAppExtras();

                        refreshPendingState();
                    } else if (!ParentDataRepository.getInstance().getChildrenState().isLoading()) {

                        currentDevice.setText("--");
                        currentDevice.setVisibility(View.INVISIBLE);

                        updateDeviceDropdown(null);

                        shownDeviceId = -1;
                        bottomNavigation.setCurrentItem(0);
                    }
                }
            };

    /**
     * Opens the review screen as soon as a load starts (isLoading), not when it finishes; errors
     * are toasted either way.
     */
    private final ParentDataRepository.ValueObserver<AppOfConcernLarge> appOfConcernObserver =
            new ParentDataRepository.ValueObserver<AppOfConcernLarge>() {

                @Override
                public void onChanged(ParentDataRepository.ObservableValue<AppOfConcernLarge> observable) {
                    if (observable.getError() != null) {
                        Toast.makeText(MainActivity.this, observable.getError(), Toast.LENGTH_LONG).show();
                    }

                    if (observable.isLoading()) {
                        showAppReview();
                    }
                }
            };

    /**
     * A non-null search term opens the web view. The null that showWebView stores afterwards is
     * ignored here, so the screen does not reopen.
     */
    private final ParentDataRepository.ValueObserver<String> textObserver =
            new ParentDataRepository.ValueObserver<String>() {

                @Override
                public void onChanged(ParentDataRepository.ObservableValue<String> observable) {
                    if (observable.getValue() != null) {
                        showWebView();
                    }
                }
            };

    /**
     * A new device-info value only triggers a pending-state recompute; a null observable or value
     * is ignored.
     */
    private final ParentDataRepository.ValueObserver<FenteVelDeviceInfo> fenteVelObserver =
            new ParentDataRepository.ValueObserver<FenteVelDeviceInfo>() {

                @Override
                public void onChanged(ParentDataRepository.ObservableValue<FenteVelDeviceInfo> observable) {
                    if (observable == null || observable.getValue() == null) {
                        return;
                    }

                    refreshPendingState();
                }
            };

    /**
     * Tracker changes recompute the badge, title stars and dropdown marks for the screen currently
     * shown.
     */
    private final FenteVelTracker.Listener trackerListener = new FenteVelTracker.Listener() {
        @Override
        public void onChanged() {
            refreshPendingState();
        }
    };

    private void showContent() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.content_main).setVisibility(View.VISIBLE);
    }

    /**
     * Callback target for FenteVelFragment. freshSuccess is passed on as the onSafeText flag, so a
     * false value clears stars and marks. Nothing is recomputed while an anomaly exists.
     */
    private void refreshIfNoAnomaly(boolean freshSuccess) {
        if (!AnomalyFragment.hasAnomaly()) {
            updateNotifications(freshSuccess);
        }
    }

    private static void onNotificationPermission(Boolean granted) {
        granted.booleanValue();
    }

    /**
     * Runs on every device change. The app extras are removed by replacing the intent so they are
     * applied once; if they were kept, each later device change would open the app review again.
     */
    private void applyAppExtras() {
        // Both extras may be present. The android load is requested first and the ios load second,
        // and each starts a load that appOfConcernObserver reacts to.
        String iosApp = getIntent().getStringExtra("ios_app");
        String androidApp = getIntent().getStringExtra("android_app");

        if (androidApp != null) {
            ParentDataRepository.getInstance().loadAppOfConcernFor("android", androidApp);
        }

        if (iosApp != null) {
            ParentDataRepository.getInstance().loadAppOfConcernFor("ios", iosApp);
        }

        // A copy without the extras is installed through setIntent, so later getIntent calls no
        // longer see them.
        Intent intent = new Intent(getIntent());
        intent.removeExtra("ios_app");
        intent.removeExtra("android_app");
        setIntent(intent);
    }

    /**
     * -1 marks a missing child_id. The extra is removed whether or not it was present, so only the
     * first children delivery can select from it.
     */
    private void applyChildExtra() {
        long childId = getIntent().getLongExtra("child_id", -1L);
        if (childId != -1L) {
            ParentDataRepository.getInstance().selectChild(childId);
        }

        Intent newIntent = new Intent(getIntent());
        newIntent.removeExtra("child_id");
        setIntent(newIntent);
    }

    private void applyDeviceExtra() {
        long pendingDeviceId = ParentDataRepository.getInstance()
                .getFenteVelTracker()
                .findPendingDeviceId();
        // A device with pending FenteVel items takes priority over the device_id extra. The extra
        // is dropped on this path too, so a later child change does not force it.
        if (pendingDeviceId > 0) {
            ParentDataRepository.getInstance().selectDevice(pendingDeviceId);
            // Here the extra is removed from the current intent object itself instead of from an
            // installed copy.
            getIntent().removeExtra("device_id");
            return;
        }

        // -1 marks a missing device_id; the id is applied only when no pending device took
        // priority above.
        long deviceId = getIntent().getLongExtra("device_id", -1L);
        if (deviceId != -1L) {
            ParentDataRepository.getInstance().selectDevice(deviceId);
        }

        Intent newIntent = new Intent(getIntent());
        newIntent.removeExtra("device_id");
        setIntent(newIntent);
    }

    /**
     * Reads the current fragment so pending marks on other children appear only on the FenteVel
     * screen.
     */
    private void refreshChildDropdown(Child currentChild) {
        boolean onSafeText = currentFragment() instanceof FenteVelFragment;

        buildChildItems(currentChild, onSafeText);
    }

    /**
     * Orders the list as follows: an edit item for the selected child, a select item for every
     * other child, then an add item last.
     */
    private void buildChildItems(Child currentChild, boolean onSafeText) {
        childItems = new ArrayList<>();

        if (currentChild != null) {
            childItems.add(new EditChildItem(this, currentChild));
        }

        // -100 stands for no current child; every child is then listed as selectable, as long as
        // no child id equals -100.
        long currentId = currentChild == null ? -100 : currentChild.id;

        ArrayList<Child> children = ParentDataRepository.getInstance().getChildrenState().getValue();

        if (children != null) {
            for (Child child : children) {
                if (child.id != currentId) {
                    // Other children get a pending mark only while FenteVel is the screen shown.
                    boolean pendingOther = onSafeText
                            && ParentDataRepository.getInstance().getFenteVelTracker().hasPendingForChild(child.id);
                    childItems.add(new SelectChildItem(this, child, pendingOther));
                }
            }
        }

        childItems.add(new AddChildItem(this));

        // Closes an open dropdown so it does not keep showing the replaced list. Both dropdowns
        // use the tag "dropdown_child".
        dismissDropdown("dropdown_child");
    }

    /**
     * Does nothing when no child is selected, so childItems keeps its earlier contents.
     */
    private void refreshSelectedChild(boolean onSafeText) {
        if (ParentDataRepository.getInstance().getSelectedChild().getValue() != null) {
            buildChildItems(ParentDataRepository.getInstance().getSelectedChild().getValue(), onSafeText);
        }
    }

    private void refreshChildren() {
        ParentDataRepository.getInstance().loadChildren();
    }

    /**
     * Uses the same FenteVel-screen check as refreshChildDropdown to decide whether sibling
     * devices get pending marks.
     */
    private void updateDeviceDropdown(Device currentDevice) {
        boolean onSafeText = currentFragment() instanceof FenteVelFragment;

        buildDeviceItems(currentDevice, onSafeText);
    }

    /**
     * Orders the list as follows: an edit item for the current device (given the selected child as
     * well), a select item for each other device of the selected child, then an add item. With no
     * child selected the list stays empty.
     */
    private void buildDeviceItems(Device currentDevice, boolean onSafeText) {
        deviceItems = new ArrayList<>();

        if (currentDevice != null) {
            deviceItems.add(new EditDeviceItem(this,
                    ParentDataRepository.getInstance().getSelectedChild().getValue(),
                    currentDevice));
        }

        Child currentChild = ParentDataRepository.getInstance().getSelectedChild().getValue();
        // -100 is the same no-selection marker as in buildChildItems.
        long currentId = currentDevice == null ? -100 : currentDevice.id;

        if (currentChild != null) {
            if (currentChild.devices != null) {
                for (Device device : currentChild.devices) {
                    if (device.id != currentId) {
                        boolean pendingOther = onSafeText
                                && ParentDataRepository.getInstance().getFenteVelTracker().isDevicePending(device.id);
                        deviceItems.add(new SelectDeviceItem(this, device, pendingOther));
                    }
                }
            }

            deviceItems.add(new AddDeviceItem(this, currentChild));
        }

        // Uses the dropdown_child tag because showDropdown opens both dropdowns under that tag.
        dismissDropdown("dropdown_child");
    }

    /**
     * Does nothing when no device is selected, so deviceItems keeps its earlier contents.
     */
    private void refreshSelectedDevice(boolean onSafeText) {
        if (ParentDataRepository.getInstance().getSelectedDevice().getValue() != null) {
            buildDeviceItems(ParentDataRepository.getInstance().getSelectedDevice().getValue(), onSafeText);
        }
    }

    /**
     * Adds the tabs in a fixed order. It reads hasFenteVel from the current user, so a user
     * session has to exist before onCreate runs.
     */
    private void setupBottomNavigation() {
        AHBottomNavigationItem appsOfConcern = new AHBottomNavigationItem(
                R.string.apps_of_concern,
                R.drawable.ic_bottom_bar_apps,
                R.color.bb_darkBackgroundColor);
        bottomNavigation.addItem(appsOfConcern);

        AHBottomNavigationItem superpowers = new AHBottomNavigationItem(
                R.string.superpowers,
                R.drawable.ic_bottom_bar_superpowers,
                R.color.bb_darkBackgroundColor);
        // The superpowers icon gets its own size from dimension resources; the other tabs use the
        // default size.
        bottomNavigation.addItem(superpowers.setIconSize(
                new AHBottomNavigationItem.IconSize(R.dimen.bottom_navigation_superpowers_width, R.dimen.bottom_navigation_superpowers_height)));

        if (SessionManager.getInstance().getCurrentUser().hasFenteVel()) {
            AHBottomNavigationItem safeText = new AHBottomNavigationItem(
                    R.string.safer_text,
                    R.drawable.ic_bottom_bar_fentevel,
                    R.color.bb_darkBackgroundColor);
            bottomNavigation.addItem(safeText);
        }

        AHBottomNavigationItem account = new AHBottomNavigationItem(
                R.string.account,
                R.drawable.ic_bottom_bar_account,
                R.color.bb_darkBackgroundColor);
        bottomNavigation.addItem(account);

        bottomNavigation.setDefaultBackgroundColor(
                getResources().getColor(R.color.bb_darkBackgroundColor));

        bottomNavigation.setForceTint(true);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorAccent));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.gray_background));

        bottomNavigation.setColored(false);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            // Every branch returns true, so the bar always accepts the selection, including
            // re-selection by setCurrentItem from the observers.
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Positions depend on hasFenteVel. With it the order is apps, superpowers,
                // FenteVel, account. Without it, account is at 2 and no position 3 exists.
                if (position == 0) {
                    showAppsOfConcern();
                    return true;
                } else if (position == 1) {
                    showSuperpowers();
                    return true;
                } else if (position == 2) {
                    if (SessionManager.getInstance().getCurrentUser().hasFenteVel()) {
                        showFenteVel();
                        return true;
                    }
                    // There is no Safer Text tab; fall through to Account
                    showAccount();
                    return true;
                } else if (position == 3) {
                    showAccount();
                    return true;
                }
                // Reached only for positions outside 0 to 3, which this bar never creates.
                return true;
            }
        });
    }

    private void setupClickListeners() {
        currentChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildDropdownFromTitle();
            }
        });
        currentDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceDropdownFromTitle();
            }
        });
    }

    /**
     * Hands over childItems as they stand, which is whatever list the last child or pending update
     * built.
     */
    private void showChildDropdownFromTitle() {
        showDropdown(childItems);
    }

    private void showDeviceDropdownFromTitle() {
        // No dialog opens while the device list is unbuilt or empty, that is, while no child is
        // selected.
        if (deviceItems != null && !deviceItems.isEmpty()) {
            showDropdown(deviceItems);
        }
    }

    /**
     * Stores the list before the finishing check, so getDropdownItems reflects it even when no
     * dialog is shown.
     */
    private void showDropdown(ArrayList<DropdownItem> dropdownItems) {
        this.dropdownItems = dropdownItems;

        if (isFinishing()) {
            return;
        }

        DropdownFragment dialog = DropdownFragment.newInstance();
        // The dialog gets no items directly; they stay reachable through getDropdownItems.
        dialog.show(getSupportFragmentManager(), "dropdown_child");

    }

    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.content_main).setVisibility(View.GONE);
    }

    public static void start(Activity activity) {
        start(activity, null);
    }

    /**
     * Copies all extras of the given intent, such as child_id or android_app from a notification,
     * onto a fresh intent. Its new-task and clear-task flags replace the activity stack.
     */
    public static void start(Activity activity, Intent intent) {
        Intent newIntent = createIntent(activity);

        if (intent != null) {
            newIntent.putExtras(intent);
        }

        activity.startActivity(newIntent);
    }

    /**
     * Treats the FenteVel screen as shown only when it is the fragment in the container, not when
     * the anomaly screen sits on that tab.
     */
    private void refreshPendingState() {
        updateNotifications(currentFragment() instanceof FenteVelFragment);
    }

    /**
     * Recompute and apply all notification-star state: the third tab's badge,
     * child/device title stars, and the refreshed dropdown lists.
     */
    private void updateNotifications(boolean onSafeText) {
        FenteVelTracker tracker = ParentDataRepository.getInstance().getFenteVelTracker();
        boolean anyPendingDevice = tracker.hasPendingDevices();

        // Index 2 is the FenteVel tab only when the user has FenteVel; otherwise it is Account.
        // The badge is cleared when nothing is pending or every child is done.
        if (!anyPendingDevice || tracker.isAllChildrenDone()) {
            bottomNavigation.setNotification(null, 2);
        } else {
            bottomNavigation.setNotificationIcon(R.drawable.ic_notification_star, 2);
        }

        // A title star needs three things: some device pending, FenteVel shown, and a pending
        // item under another child or sibling device.
        currentChild.setShowStar(anyPendingDevice && onSafeText && tracker.hasPendingOtherChild());
        currentDevice.setShowStar(anyPendingDevice && onSafeText && tracker.hasPendingSiblingDevice());

        // Rebuilding the lists also applies the pending marks for onSafeText and closes any open
        // dropdown.
        refreshSelectedChild(onSafeText);
        refreshSelectedDevice(onSafeText);
    }

    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // The granted result goes to onNotificationPermission; nothing else on this screen
            // depends on it.
            this.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void dismissDropdown(String tag) {
        // The cast assumes whatever fragment holds the tag is a DialogFragment, as those added by
        // showDropdown are.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void showAccount() {
        // Passing false hides the title stars and the pending marks in the lists once FenteVel is
        // left.
        updateNotifications(false);

        // Re-selecting the tab keeps the existing account screen instead of replacing it with a
        // new one.
        if (currentFragment() instanceof AccountFragment) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new AccountFragment())
                .commit();
    }

    /**
     * Replaces the container without a back-stack entry, so Back does not return to the tab screen
     * it covered.
     */
    private void showAnomaly() {
        if (currentFragment() instanceof AnomalyFragment) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new AnomalyFragment())
                .commit();
    }

    /**
     * Added to the "application_review" back stack, so Back returns to the screen shown before the
     * review.
     */
    private void showAppReview() {
        if (currentFragment() instanceof ReviewFragment) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, ReviewFragment.newInstance())
                .addToBackStack("application_review")
                .commit();
    }

    private void showAppsOfConcern() {
        // Same as in showAccount: leaving FenteVel clears the stars and marks.
        updateNotifications(false);

        // An existing anomaly takes over this tab's content; the apps screen is not created.
        if (AnomalyFragment.hasAnomaly()) {
            showAnomaly();
            return;
        }

        if (currentFragment() instanceof AppsOfConcernFragment) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, AppsOfConcernFragment.newInstance())
                .commit();
    }

    /**
     * Reads the search term before it is cleared; clearing first would give the web view a null
     * term. The back-stack entry lets Back return to the previous screen.
     */
    private void showWebView() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, WebViewFragment.newInstance(ParentDataRepository.getInstance().getSearchTerm().getValue()))
                .addToBackStack("parent_guide")
                .commit();

        ParentDataRepository.getInstance().getSearchTerm().setValue(null);
    }

    private void showFenteVel() {
        // While an anomaly exists, the anomaly screen takes this tab, yet the badge and stars are
        // still computed as if FenteVel were shown.
        if (AnomalyFragment.hasAnomaly()) {
            showAnomaly();
            updateNotifications(true);
            return;
        }

        if (currentFragment() instanceof FenteVelFragment) {
            return;
        }

        // Switch to the child and device that have pending items.
        long[] pending = ParentDataRepository.getInstance().getFenteVelTracker().findPendingDevice();
        if (pending != null) {
            if (ParentDataRepository.getInstance().getSelectedChild().getValue() != null) {
                if (ParentDataRepository.getInstance().getSelectedChild().getValue().id != pending[0]) {
                    ParentDataRepository.getInstance().selectChild(pending[0]);
                }

                if (ParentDataRepository.getInstance().getSelectedDevice().getValue() != null) {
                    if (ParentDataRepository.getInstance().getSelectedDevice().getValue().id != pending[1]) {
                        ParentDataRepository.getInstance().selectDevice(pending[1]);
                    }
                } else {
                    ParentDataRepository.getInstance().selectDevice(pending[1]);
                }
            } else {
                ParentDataRepository.getInstance().selectChild(pending[0]);
                ParentDataRepository.getInstance().selectDevice(pending[1]);
            }
        }

        FenteVelFragment fragment = new FenteVelFragment();

        // Lets the fragment ask for a badge and star recompute after it refreshes.
        fragment.setListener(freshSuccess -> refreshIfNoAnomaly(freshSuccess));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    private void showSuperpowers() {
        // Same as in showAccount: leaving FenteVel clears the stars and marks.
        updateNotifications(false);

        if (AnomalyFragment.hasAnomaly()) {
            showAnomaly();
            return;
        }

        // Any of the three schedule screens counts as this tab, so re-selecting it keeps an open
        // schedule list or edit instead of returning to the start screen.
        if (currentFragment() instanceof SuperpowersFragment
                || currentFragment() instanceof SchedulesFragment
                || currentFragment() instanceof EditScheduleFragment) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new SuperpowersFragment())
                .commit();
    }

    /**
     * New-task and clear-task flags make the started activity the only one in its task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    /**
     * Returns null while the container is empty, in which case every instanceof check here is
     * false.
     */
    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Adds android_app on top of the child and device extras; applyAppExtras loads it once a
     * device is selected.
     */
    public static Intent createAppIntent(Context context, long childId, long deviceId, String app) {
        Intent intent = createIntent(context, childId, deviceId);
        intent.putExtra("android_app", app);
        return intent;
    }

    /**
     * Both ids ride as long extras and are read back with -1 as the missing value, so -1 cannot be
     * used as a real id here.
     */
    public static Intent createIntent(Context context, long childId, long deviceId) {
        Intent intent = createIntent(context);
        intent.putExtra("child_id", childId);
        intent.putExtra("device_id", deviceId);
        return intent;
    }

    /**
     * Adds ios_app on top of the child and device extras; it is loaded after the android one when
     * both are present.
     */
    public static Intent createIosIntent(Context context, long childId, long deviceId, String app) {
        Intent intent = createIntent(context, childId, deviceId);
        intent.putExtra("ios_app", app);
        return intent;
    }

    /**
     * Public so that hosted screens can give up or restore the top bar.
     */
    public void hideTopBar() {
        findViewById(R.id.top_bar).setVisibility(View.GONE);
    }

    public void showTopBar() {
        findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Asks the current screen first; the activity's default Back handling runs only when that
        // screen does not consume it.
        Fragment current = currentFragment();

        // Ask the current tab's fragment whether it consumed Back.
        if (current instanceof BaseFragment && ((BaseFragment) current).handleBackPress()) {
            return;
        }

        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before the listeners and tabs are set up, since both setup methods
        // use them.
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        currentChild = findViewById(R.id.current_child);
        currentDevice = findViewById(R.id.current_device);

        setupClickListeners();
        setupBottomNavigation();

        // Observers are not added here; onResume adds them, so updates reach this screen only
        // while it is resumed.
        requestNotificationPermission();
    }

    @Override
    protected void onPause() {
        // Removes exactly the seven registrations made in onResume, so no callbacks reach this
        // screen while it is paused.
        super.onPause();

        ParentDataRepository.getInstance().getChildrenState().removeObserver(childrenObserver);
        ParentDataRepository.getInstance().getSelectedChild().removeObserver(childObserver);
        ParentDataRepository.getInstance().getSelectedDevice().removeObserver(deviceObserver);
        ParentDataRepository.getInstance().getAppOfConcernState().removeObserver(appOfConcernObserver);
        ParentDataRepository.getInstance().getSearchTerm().removeObserver(textObserver);
        ParentDataRepository.getInstance().getLastDeviceInfoState().removeObserver(fenteVelObserver);
        ParentDataRepository.getInstance().getFenteVelTracker().removeListener(trackerListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The children reload is requested before the observers are added again, and its result
        // then flows through childrenObserver to applyChildExtra.
        refreshChildren();

        ParentDataRepository.getInstance().getChildrenState().addObserver(childrenObserver);
        ParentDataRepository.getInstance().getSelectedChild().addObserver(childObserver);
        ParentDataRepository.getInstance().getSelectedDevice().addObserver(deviceObserver);
        ParentDataRepository.getInstance().getAppOfConcernState().addObserver(appOfConcernObserver);
        ParentDataRepository.getInstance().getSearchTerm().addObserver(textObserver);
        ParentDataRepository.getInstance().getLastDeviceInfoState().addObserver(fenteVelObserver);
        ParentDataRepository.getInstance().getFenteVelTracker().addListener(trackerListener);
    }

    /**
     * Read by the dropdown dialog's side; returns null until showDropdown has run once.
     */
    public ArrayList<DropdownItem> getDropdownItems() {
        return dropdownItems;
    }
}
