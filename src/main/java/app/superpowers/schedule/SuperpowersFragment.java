/*
 * Shows the selected device's apps-schedule status, an override button and a toggle for blocking
 * inappropriate content. While resumed, it observes the selected device in ParentDataRepository
 * and listens on the EventBus. Each device change relabels the toggle and, when the activity's
 * back stack is empty, calls loadSchedule, which sends a schedule request and a device-services
 * request. The override button opens ItemListDialog under the "picker" tag. The tapped position
 * comes back through onClick and becomes a minute count for ScheduleOverrider. scheduleMaster
 * holds the last schedule and drives the texts and options; childScreen holds an info screen
 * placed in the child container when the device is not activated or unregistered.
 */
package app.superpowers.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.DeviceServices;
import com.tortenix.common.data.model.DynamicObject;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.TorteNixApplication;
import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.superpowers.AppsScheduleMaster;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import app.core.ParentDataRepository;
import api.ApiCallback;
import app.remote.requests.GetDeviceServicesRequest;
import app.remote.requests.ScheduleFetcher;
import app.remote.requests.ScheduleOverrider;
import app.remote.requests.UpdateDeviceServicesRequest;
import app.screens.AnomalyFragment;
import app.ui.ButtonDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuperpowersFragment extends Fragment implements DialogInterface.OnClickListener {

    View loadingView;
    View loadedContent;
    View blockContentLoading;
    TextView scheduleStatus;
    Button overrideButton;
    CheckedTextView blockContentCheck;
    TextView blockContentLoadingLabel;
    /**
     * Last schedule received from ScheduleFetcher or ScheduleOverrider, null until one arrives.
     * While null, isScheduleDisabled is false, the status text is empty and the duration list has
     * no until-next-schedule row.
     */
    AppsScheduleMaster scheduleMaster;

    /**
     * Set when the info screen is requested while isAdded() is false; onAttach runs it.
     */
    private Runnable pendingAction;
    /**
     * Info screen placed, or waiting to be placed, in child_fragment_container.
     * removeChildFragment clears both it and its listener.
     */
    private AnomalyFragment childScreen;

    /**
     * EventBus message carrying ready-made status text for one child. onStatusChangeEvent shows it
     * only when childId matches the selected device's child.
     */
    public static class StatusChangeEvent {
        public String text;
        public long childId;
        public StatusChangeEvent(String text, long childId) {
            this.text = text;
            this.childId = childId;
        }
    }

    /**
     * Kept in a field so onPause can pass removeObserver the same instance that onResume added.
     */
    ParentDataRepository.ValueObserver<Device> deviceListener
            = this::onDeviceChanged;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_superpowers, container, false);

        loadingView = view.findViewById(R.id.loading);
        loadedContent = view.findViewById(R.id.loaded_content);
        scheduleStatus = (TextView) view.findViewById(R.id.schedule_status);
        blockContentCheck = view.findViewById(R.id.block_inappropriate_content);
        blockContentLoading = view.findViewById(R.id.block_inappropriate_content_loading) ;
        blockContentLoadingLabel = view.findViewById(R.id.block_inappropriate_content_loading_label);

        // The override button opens the duration picker, and the chosen row later arrives in
        // onClick.
        overrideButton = view.findViewById(R.id.override_schedule);
        overrideButton.setOnClickListener(this::onOverrideClick);
        view.findViewById(R.id.set_schedule).setOnClickListener(this::onSetScheduleClick);
        view.findViewById(R.id.about_superpowers).setOnClickListener(this::onAboutClick);
        blockContentCheck.setOnClickListener(this::onBlockContentClick);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Observation and EventBus registration start here and end in onPause, so device changes
        // and status events reach the views only while the fragment is resumed.
        ParentDataRepository.getInstance().getSelectedDevice()
                .addObserver(deviceListener);

        EventBus.getDefault().register(this);
    }

    /**
     * Finds the ItemListDialog by the "picker" tag used in showDurationPicker.
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws once the fragment's
     * state has been saved.
     */
    private void dismissPicker() {
        DialogFragment picker = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag("picker");
        if(picker != null)
            picker.dismissAllowingStateLoss();

    }

    @Override
    public void onPause() {
        super.onPause();

        dismissPicker();

        ParentDataRepository.getInstance().getSelectedDevice()
                .removeObserver(deviceListener);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs a child-screen display that showInfoScreen put off while the fragment was not added.
     * runPendingAction clears pendingAction before showing, so it runs once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(pendingAction != null)
            pendingAction.run();
    }

    private boolean hasBackStackEntries() {
        // False when the fragment has no activity as well as when the activity's back stack is
        // empty.
        return  getActivity() != null &&
                getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    private void onDeviceChanged(
            ParentDataRepository.ObservableValue<Device> selectedDevice) {
        // Ignores its argument and reads the current selection from the repository. For "android"
        // devices the toggle is about web sites. Otherwise, including a null device or null OS, it
        // is about TV, movies, music and podcasts. While any back-stack entry exists, such as the
        // one openScheduleScreen adds, no reload happens.
        Device device = ParentDataRepository.getInstance().getSelectedDevice().getValue();
        if(device != null &&
                device.operatingSystem != null &&
                "android".equals(device.operatingSystem) ) {
            blockContentCheck.setText(R.string.autoblock_inappropriate_web_sites);
        } else {
            blockContentCheck.setText(R.string.autoblock_age_inappropriate_tv_movies_music_podcasts);
        }
        // With getActivity() null, hasBackStackEntries() is false, so the schedule still reloads.
        if(!hasBackStackEntries())
            loadSchedule();
    }

    /**
     * Respond to taps on the "Override" button.
     */
    private void onOverrideClick(View view) {
        showDurationPicker();
    }

    /**
     * Respond to taps on the "Set Schedules" button.
     */
    private void onSetScheduleClick(View view) {
        openScheduleScreen();
    }

    /**
     * Respond to taps on the "About Superpowers" button.
     */
    private void onAboutClick(View view) {
        showAboutDialog();
    }

    /**
     * Respond to taps on block inappropriate content button
     */
    private void onBlockContentClick(View view) {
        // CheckedTextView does not flip itself on click, so the state is toggled here first and
        // then sent. updateBlockContent restores the old value if the request fails.
        blockContentCheck.toggle();
        updateBlockContent(blockContentCheck.isChecked());
    }

    /**
     * Open the schedules screen
     */
    private void openScheduleScreen() {

        // Without an activity there is no fragment manager to replace into, so nothing opens.
        if(getActivity() == null)
            return;

        Device device = ParentDataRepository.getInstance().getSelectedDevice().getValue();

        // This fragment is replaced and the transaction goes on the back stack as
        // "superpower_schedule", so Back returns to this screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.fragment_container,
                        SchedulesFragment.newInstance(device)
                )
                .addToBackStack("superpower_schedule")
                .commit();
    }

    /**
     * Show a dialog selecting how long to override the existing schedule.
     */
    private void showDurationPicker() {

        // The title follows isScheduleDisabled: it offers enabling when the schedule currently
        // disables apps and disabling otherwise. The dialog is shown in the child fragment
        // manager, so its getParentFragment() is this fragment and onClick here receives the
        // choice.
        ArrayList<String> items = buildDurationOptions();

        ItemListDialog.newInstance(
                getString(isScheduleDisabled() ? R.string.enable_apps_for_ : R.string.disable_apps_for_),
                items
        ).show(getChildFragmentManager(), "picker");
    }

    /**
     * Ask the server for the superpowers information for this device.
     */
    private void loadSchedule() {

        final Device device = ParentDataRepository.getInstance().getSelectedDevice().getValue();

        // Both sections switch to loading before the device check. With no selected device they
        // stay in the loading state and no request is made.
        showLoadingState();
        showBlockContentLoading();

        if(device == null)
            return;

        new ScheduleFetcher(device.id, new ApiCallback<ParentDynamicObject>() {
            @Override
            public void onError(String errorMessage) {
                // loadedContent was hidden by showLoadingState and stays hidden, so after an error
                // only the toast and the empty area remain.
                showError(errorMessage);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseWrapper<ParentDynamicObject> wrapper) {

                // The not_activated info screen and the unregistered check both return before the
                // schedule is read. That leaves loadedContent hidden and the info screen in the
                // child container instead.
                InfoScreen infoScreen = ParentDynamicObject.findFenteVelInfoScreen(wrapper);

                // If this device is not registered, we have to show the message
                if(infoScreen != null && "not_activated".equals(infoScreen.getFormat())) {
                    showInfoScreen(infoScreen);
                    return;
                }
                if(AnomalyFragment.isDeviceUnregistered()) {
                    showInfoScreen(null);
                    return;
                }

                // A null schedule leaves the loading view showing and scheduleMaster unchanged.
                AppsScheduleMaster schedule = ParentDynamicObject.findAppsScheduleMaster(wrapper);
                if(schedule != null) {
                    showLoadedContent();
                    scheduleMaster = schedule;
                    updateScheduleViews();
                }

            }
        }) .fetch();

        // Runs alongside the schedule request and does not depend on its outcome. On success the
        // toggle reappears and is checked from hasNetwork on android or adultMedia elsewhere. The
        // checked state is left unchanged if the response holds no DeviceServices.
        new GetDeviceServicesRequest(device.childId, device.id, new ApiCallback<DynamicObject>() {
            @Override
            public void onError(String errorMessage) {
                showError(errorMessage);
                blockContentLoading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseWrapper<DynamicObject> wrapper) {
                showBlockContent();
                DeviceServices deviceServices = DynamicObject.findDeviceServices(wrapper);
                if(deviceServices != null) {
                    if("android".equals(device.operatingSystem)) {
                        blockContentCheck.setChecked(deviceServices.hasNetwork);
                    } else {
                        blockContentCheck.setChecked(deviceServices.adultMedia);
                    }
                }

            }
        }).getDeviceServices();
    }

    /**
     * Update the superpowers screen based on an updated schedule
     */
    private void updateScheduleViews() {
        // Reads only scheduleMaster, so it must run after scheduleMaster is assigned, as both
        // success handlers do.
        overrideButton.setText(isScheduleDisabled() ?
                R.string.enable_apps_now :
                R.string.disable_apps_now);

        scheduleStatus.setText(getString(R.string.apps_are_x, getStatusText()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        int minutes;

        // Maps the tapped row to minutes. Rows 0 to 4 are the fixed durations from
        // buildDurationOptions. Row 5 is the until-next-schedule row (-10) when that row exists,
        // otherwise the indefinitely row (-20). Row 6 exists only alongside the until-next row and
        // is indefinitely. Example: with no until-next text the list has six rows, so tapping
        // indefinitely gives which 5 and minutes -20.
        switch(which) {

            case 0: minutes = 15; break;
            case 1: minutes = 30; break;
            case 2: minutes = 45; break;
            case 3: minutes = 60; break;
            case 4: minutes = 120; break;
            case 5: minutes = (scheduleMaster == null ||
                    scheduleMaster.getUntilNextScheduleText() == null) ?
                    -20 : -10; break;
            case 6: minutes = -20; break;
            default: return;
        }

        // The override request needs the current disabled state from scheduleMaster. Without it
        // the tap only triggers a reload, and the picker is left open.
        if(scheduleMaster == null) {
            loadSchedule();
            return;
        }

        // Dismissed here because a single-choice list does not close itself when a row is tapped.
        dismissPicker();
        showLoadingState();

        Device device = ParentDataRepository.getInstance().getSelectedDevice().getValue();

        // The disabled state is read once, when the request is built. On success the returned
        // schedule replaces scheduleMaster. On error the previous content and scheduleMaster are
        // shown again unchanged.
        new ScheduleOverrider(
                device.id,
                isScheduleDisabled(),
                minutes,
                new ApiCallback<ParentDynamicObject>() {
                    @Override
                    public void onError(String errorMessage) {
                        showLoadedContent();
                        showError(errorMessage);
                    }

                    @Override
                    public void onSuccess(ResponseWrapper<ParentDynamicObject> wrapper) {
                        showLoadedContent();
                        AppsScheduleMaster schedule = ParentDynamicObject.findAppsScheduleMaster(wrapper);
                        if(schedule != null) {
                            scheduleMaster = schedule;
                            updateScheduleViews();
                        }
                    }

                }
        ).submit();
    }

    /**
     * Listen to messages from the {@link EventBus}.
     *
     * @param event is the incoming message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChangeEvent(StatusChangeEvent event) {

        Device device = ParentDataRepository.getInstance().getSelectedDevice().getValue();
        // Events for other children, or with no device selected, are ignored.
        if(device == null || device.childId != event.childId) {
            return;
        }

        String statusText = event.text;
        // The text is formatted through the application instance and scheduleMaster is left
        // untouched, so the next updateScheduleViews overwrites this text.
        scheduleStatus.setText( TorteNixApplication.instance.getString(R.string.apps_are_x, statusText) );
    }

    //Returns a list of options for getting a new duration
    private ArrayList<String> buildDurationOptions() {

        // Row order must match the switch in onClick: 15, 30 and 45 minutes, 1 and 2 hours, then
        // the optional until-next-schedule text, with indefinitely always last.
        ArrayList<String> list = new ArrayList<>();

        list.add(getResources().getQuantityString(R.plurals.x_minutes, 15, 15));
        list.add(getResources().getQuantityString(R.plurals.x_minutes, 30, 30));
        list.add(getResources().getQuantityString(R.plurals.x_minutes, 45, 45));
        list.add(getResources().getQuantityString(R.plurals.x_hours, 1, 1));
        list.add(getResources().getQuantityString(R.plurals.x_hours, 2, 2));

        if (scheduleMaster != null && scheduleMaster.getUntilNextScheduleText() != null) {
            list.add(scheduleMaster.getUntilNextScheduleText());
        }

        list.add(getString(R.string.indefinitely));

        return list;
    }

    private String getStatusText() {
        // Empty before any schedule has been received.
        return scheduleMaster != null ? scheduleMaster.getStatusText() : "";
    }

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        loadedContent.setVisibility(View.GONE);
        // Also drops any info screen, so a reload replaces it with the spinner.
        removeChildFragment();
    }

    private void showLoadedContent() {
        loadingView.setVisibility(View.GONE);
        loadedContent.setVisibility(View.VISIBLE);
    }

    /**
     * infoScreen may be null, as in the unregistered-device case. Both listener callbacks remove
     * the screen and reload. getChildFragmentManager needs an attached fragment, so when the
     * fragment is not added the transaction is put off to onAttach through pendingAction.
     */
    private void showInfoScreen(InfoScreen infoScreen) {
        childScreen = AnomalyFragment.newInstance(infoScreen);
        childScreen.setListener(new AnomalyFragment.AnomalyListener() {
            @Override
            public void onComplete() {
                removeChildFragment();
                loadSchedule();
            }

            @Override
            public void onBack() {
                removeChildFragment();
                loadSchedule();
            }
        });

        if(isAdded()) {
            showChildFragment();
        } else {
            pendingAction = this::runPendingAction;
        }
    }

    private boolean isScheduleDisabled() {
        return (scheduleMaster != null && scheduleMaster.isCurrentlyDisabled());
    }

    private void runPendingAction() {
        pendingAction = null;
        showChildFragment();
    }

    private void showChildFragment() {

        // Does nothing if childScreen was cleared before a deferred run reached here.
        if(childScreen == null) {
            return;
        }

        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_fragment_container, childScreen)
                .commit();
    }

    // remove the info screen from the child container
    public void removeChildFragment() {
        if(childScreen == null) {
            return;
        }

        // Exceptions from the transaction are swallowed, so the listener and reference below are
        // still cleared.
        try {
            getChildFragmentManager().beginTransaction().remove(childScreen).commit();
        } catch (Exception e) {
            // ignore
        }
        // Detaching the listener stops a removed screen from calling loadSchedule.
        childScreen.setListener(null);
        childScreen = null;
    }

    private void showError(String errorMessage) {
        // Callbacks that arrive after the fragment has lost its activity show nothing.
        if(getActivity() != null)
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void showAboutDialog() {
        // The message gets OK as its first button and null for the second, under the
        // "about_superpowers" tag.
        ButtonDialogFragment
                .withMessageAndTwoButtons(
                        new AboutDialogFragment(),
                        getString(R.string.about_superpowers_paragraph),
                        getString(R.string.ok),
                        null
                )
                .show(getChildFragmentManager(), "about_superpowers");
    }

    /**
     * Same dialog as ButtonDialogFragment but with the message left-aligned. The cast expects the
     * base layout to hold a TextView with id message. Being public and static lets the fragment
     * framework recreate it.
     */
    public static class AboutDialogFragment extends ButtonDialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            ((TextView) v.findViewById(R.id.message)).setGravity(Gravity.LEFT);
            return v;
        }
    }

    private void showBlockContentLoading() {
        // Swaps the toggle for its loading view; showBlockContent swaps them back.
        blockContentLoading.setVisibility(View.VISIBLE);
        blockContentCheck.setVisibility(View.GONE);
    }

    private void showBlockContent() {
        blockContentLoading.setVisibility(View.GONE);
        blockContentCheck.setVisibility(View.VISIBLE);
    }

    private void updateBlockContent(final boolean value) {

        showBlockContentLoading();

        final Device device = ParentDataRepository.getInstance().getSelectedDevice().getValue();

        // Only the field for the device's OS is set on a fresh DeviceServices, and the other keeps
        // its default.
        DeviceServices deviceServices = new DeviceServices();
        if("android".equals(device.operatingSystem)) {
            deviceServices.hasNetwork = value;
        }
        else {
            deviceServices.adultMedia = value;
        }

        new UpdateDeviceServicesRequest(
                device.childId,
                device.id, deviceServices,
                new ApiCallback<DynamicObject>() {
                    @Override
                    public void onError(String errorMessage) {
                        showBlockContent();
                        // Restores the check to its value before the tap, since the toggle was
                        // flipped before sending.
                        blockContentCheck.setChecked(!value);
                        showError(errorMessage);
                    }

                    @Override
                    public void onSuccess(ResponseWrapper<DynamicObject> wrapper) {
                        showBlockContent();
                        // The value returned by the server, not the requested one, sets the check
                        // when DeviceServices is present.
                        DeviceServices deviceServices = DynamicObject.findDeviceServices(wrapper);
                        if(deviceServices != null) {
                            if("android".equals(device.operatingSystem)) {
                                blockContentCheck.setChecked(deviceServices.hasNetwork);
                            } else {
                                blockContentCheck.setChecked(deviceServices.adultMedia);
                            }
                        }
                    }
                }
        ).updateDeviceServices();


    }

}
