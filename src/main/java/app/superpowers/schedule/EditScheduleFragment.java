/*
 * Lets the user create a new app schedule for a device, or edit or delete an existing one; which
 * mode applies depends on whether a schedule arrives in the fragment arguments. Start and end
 * times live in four int fields, where -1 means not yet picked. The radial time pickers write them
 * through onTimePicked, and updateTimeLabels redraws both time inputs from them. Saving first
 * validates days and times in onSaveClicked, then sends either an update or a create request,
 * while delete goes through a confirmation dialog. Every request shows the loading view, then
 * restores the content and either shows the error message or pops the back stack.
 */
package app.superpowers.schedule;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.data.model.superpowers.AppsSchedule;
import com.tortenix.parent.view.superpowers.DaysSelectorView;
import com.tortenix.parentapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.remote.requests.Callback2;
import app.remote.requests.ScheduleCreator;
import app.remote.requests.ScheduleRemover;
import app.remote.requests.ScheduleUpdater;
import app.ui.OneButtonDialogFragment;
import app.ui.TwoButtonDialogFragment;

/**
 * Schedule edit UI.
 */
public class EditScheduleFragment extends Fragment {
    /**
     * Toggled against loadedContent by showLoading and showContent, so only one of the two is
     * visible while a request runs.
     */
    private View loadingView;
    private View loadedContent;

    private EditText nameInput;
    private DaysSelectorView daySelector;
    private EditText fromTimeInput;
    private EditText untilTimeInput;

    /**
     * Read from the arguments in onCreate; its id goes into every create, update and delete
     * request.
     */
    private Device device;
    /**
     * Null in create mode; when non-null, its id is the target of update and delete, and its
     * fields seed the inputs in onCreateView.
     */
    private AppsSchedule schedule;

    /**
     * Built on first use in showTimePicker and reused for later opens, so its listener is attached
     * once.
     */
    private RadialTimePickerDialogFragment startTimePicker;
    private RadialTimePickerDialogFragment endTimePicker;

    /**
     * -1 marks a time the user has not picked yet; hasStartTime and hasEndTime test both parts of
     * each pair against it.
     */
    private int startHour = -1;
    private int startMinute = -1;
    private int endHour = -1;
    private int endMinute = -1;

    /**
     * Network callbacks can arrive after the fragment has left its activity, so the pop runs only
     * while attached, when getActivity() is non-null.
     */
    private void navigateBackAfterDelete() {
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void navigateBackAfterSave() {
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void navigateBackAfterCancel() {
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Only an existing schedule can be deleted. For a new schedule this does nothing, and
     * onCreateView hides the delete button in that case.
     */
    private void deleteSchedule() {
        if (schedule != null) {
            showLoading();
            ScheduleRemover editor = new ScheduleRemover(
                    device.id,
                    schedule.getId(),
                    new Callback2() {
                        @Override
                        public void onFailure(String message) {
                            showContent();
                            showError(message);
                        }

                        @Override
                        public void onSuccess() {
                            showContent();
                            navigateBackAfterDelete();
                        }
                    });
            editor.submit();
        }
    }

    /**
     * Builds the display text for one time: the hour and minute in 12-hour form, then the locale's
     * AM/PM marker shrunk to 70%, and for an end time a half-size next-day label when endsNextDay
     * holds. In an English locale, 21:05 as an end time after a 22:00 start gives "09:05 PM", a
     * space and the next-day text.
     */
    private CharSequence formatTimeSpan(int hour, int minute, boolean isEnd) {
        // Only hour and minute are set; the date part is today's and plays no role in the
        // formatted text.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // The trailing space in the pattern separates the time from the AM/PM marker appended
        // below.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm ", Locale.getDefault());
        String time = formatter.format(calendar.getTime());
        SimpleDateFormat formatterAmPm = new SimpleDateFormat("a", Locale.getDefault());
        String amPm = formatterAmPm.format(calendar.getTime());
        SpannableString amPmSpannable = new SpannableString(amPm);
        amPmSpannable.setSpan(new RelativeSizeSpan(0.7f), 0, amPmSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString nextDay = null;

        // The next-day flag depends on both times, which is why updateTimeLabels redraws the end
        // label after a start time is picked as well.
        if (isEnd) {
            if (endsNextDay()) {
                String nextDayText = getString(R.string.schedule_new_next_day);
                nextDay = new SpannableString(nextDayText);
                nextDay.setSpan(new RelativeSizeSpan(0.5f), 0, nextDayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        SpannableStringBuilder result = new SpannableStringBuilder()
                .append(time)
                .append(amPmSpannable);

        if (nextDay != null) {
            result.append(" ").append(nextDay);
        }

        return result;
    }

    /**
     * This is the only place the two time inputs get click listeners; it is reached through
     * updateTimeLabels, which onCreateView always calls.
     */
    private void setTimePickerListeners() {
        fromTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartTimePicker();
            }
        });
        untilTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndTimePicker();
            }
        });
    }

    /**
     * A null schedule is left out of the bundle. onCreate then reads null and the screen works in
     * create mode.
     */
    public static EditScheduleFragment newInstance(
            Device device,
            @Nullable AppsSchedule schedule) {
        EditScheduleFragment fragment = new EditScheduleFragment();
        Bundle args = new Bundle();
        // The device is stored as Serializable and the schedule as Parcelable, matching the
        // getters used in onCreate.
        args.putSerializable("extra_device", device);

        if (schedule != null) {
            args.putParcelable("extra_schedule", schedule);
        }

        fragment.setArguments(args);
        return fragment;
    }

    private boolean hasStartTime() {
        return startHour != -1 && startMinute != -1;
    }

    private boolean hasEndTime() {
        return endHour != -1 && endMinute != -1;
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        loadedContent.setVisibility(View.VISIBLE);
    }

    /**
     * Both times are placed on the same calendar day, so an end earlier than the start means the
     * window crosses midnight: a 22:00 start and a 06:30 end give true. While either time is still
     * unset the answer is false.
     */
    private boolean endsNextDay() {
        if (hasStartTime() && hasEndTime()) {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, startHour);
            start.set(Calendar.MINUTE, startMinute);

            Calendar end = Calendar.getInstance();
            end.set(Calendar.HOUR_OF_DAY, endHour);
            end.set(Calendar.MINUTE, endMinute);

            return end.before(start);
        }
        return false;
    }

    /**
     * Update and create send the same name, days and times; only the update also carries the
     * schedule id and passes the schedule's current active flag unchanged.
     */
    private void saveSchedule() {
        // The loading view goes up before the request, and each callback brings the content back
        // before any error dialog or navigation.
        showLoading();
        if (schedule != null) {
            ScheduleUpdater updater = new ScheduleUpdater(
                    device.id,
                    schedule.getId(),
                    nameInput.getText().toString(),
                    daySelector.getSelected(),
                    startHour, startMinute,
                    endHour, endMinute,
                    schedule.isActive(),
                    new Callback2() {
                        @Override
                        public void onFailure(String message) {
                            showContent();
                            showError(message);
                        }

                        @Override
                        public void onSuccess() {
                            showContent();
                            navigateBackAfterSave();
                        }
                    });
            updater.submit();
        } else {
            ScheduleCreator creator = new ScheduleCreator(
                    device.id,
                    nameInput.getText().toString(),
                    daySelector.getSelected(),
                    startHour, startMinute,
                    endHour, endMinute,
                    new Callback2() {
                        @Override
                        public void onFailure(String message) {
                            showContent();
                            showError(message);
                        }

                        @Override
                        public void onSuccess() {
                            showContent();
                            navigateBackAfterSave();
                        }
                    });
            creator.submit();
        }
    }

    /**
     * 100 and 200 are the request codes that showTimePicker and onTimePicked use to tell the start
     * picker from the end picker.
     */
    private void showStartTimePicker() {
        showTimePicker(100);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadedContent.setVisibility(View.GONE);
    }

    private void showError(String message) {
        // getString and getChildFragmentManager need an attached fragment, and the request
        // callback may run after it was detached, so the dialog is skipped in that case.
        if (!isAdded()) {
            return;
        }
        OneButtonDialogFragment oneButtonDialogFragment = OneButtonDialogFragment.create(
                message,
                getString(R.string.ok),
                null
        );
        oneButtonDialogFragment.show(getChildFragmentManager(), "error_dialog");
    }

    /**
     * Picks or lazily builds the picker for the request code, presets it to the already chosen
     * time when both parts are set, and shows it; any other code returns without showing anything.
     * The picker's listener reports back through onTimePicked with the same code.
     */
    private void showTimePicker(int requestCode) {
        RadialTimePickerDialogFragment dialog = null;
        switch (requestCode) {
            case 100:
                if (startTimePicker == null) {
                    startTimePicker = new RadialTimePickerDialogFragment()
                            .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                    onTimePicked(100, hourOfDay, minute);
                                }
                            })
                            .setDoneText(getString(android.R.string.ok))
                            .setCancelText(getString(android.R.string.cancel));
                }
                // Presetting on every open makes a reopened picker show the last chosen time.
                if (startHour != -1 && startMinute != -1) {
                    startTimePicker.setStartTime(startHour, startMinute);
                }
                dialog = startTimePicker;
                break;
            case 200:
                if (endTimePicker == null) {
                    endTimePicker = new RadialTimePickerDialogFragment()
                            .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                    onTimePicked(200, hourOfDay, minute);
                                }
                            })
                            .setDoneText(getString(android.R.string.ok))
                            .setCancelText(getString(android.R.string.cancel));
                }
                if (endHour != -1 && endMinute != -1) {
                    endTimePicker.setStartTime(endHour, endMinute);
                }
                dialog = endTimePicker;
                break;
            default:
                return;
        }
        dialog.show(getParentFragmentManager(), "time_dialog_tag");
    }

    private void showEndTimePicker() {
        showTimePicker(200);
    }

    /**
     * Re-attaches the click listeners, then writes only the labels whose time is set, so an unset
     * time leaves its input text untouched.
     */
    private void updateTimeLabels() {
        setTimePickerListeners();
        if (hasStartTime()) {
            fromTimeInput.setText(formatTimeSpan(startHour, startMinute, false));
        }
        if (hasEndTime()) {
            untilTimeInput.setText(formatTimeSpan(endHour, endMinute, true));
        }
    }

    /**
     * Codes other than 100 and 200 change no field but still redraw the labels.
     */
    private void onTimePicked(int requestCode, int hour, int minute) {
        if (requestCode == 100) {
            startHour = hour;
            startMinute = minute;
        } else if (requestCode == 200) {
            endHour = hour;
            endMinute = minute;
        }
        updateTimeLabels();
    }

    /**
     * Checks run in the order days, start time, end time, and only the first failure is shown; -1
     * stands for no error.
     */
    private void onSaveClicked() {
        int errorMessage = -1;
        if (!daySelector.anySelected()) {
            errorMessage = R.string.schedule_new_error_no_days;
        } else if (!hasStartTime()) {
            errorMessage = R.string.schedule_new_error_no_start_time;
        } else if (!hasEndTime()) {
            errorMessage = R.string.schedule_new_error_no_end_time;
        }
        if (errorMessage != -1) {
            showError(getString(errorMessage));
            return;
        }
        saveSchedule();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both device and schedule stay null, and the screen behaves as in
        // create mode.
        if (getArguments() != null) {
            device = (Device) getArguments().getSerializable("extra_device");
            schedule = getArguments().getParcelable("extra_schedule");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_superpowers_new_schedule, container, false);

        loadingView = view.findViewById(R.id.loading);
        loadedContent = view.findViewById(R.id.loaded_content);

        nameInput = (EditText) view.findViewById(R.id.name);
        daySelector = (DaysSelectorView) view.findViewById(R.id.daySelector);
        fromTimeInput = (EditText) view.findViewById(R.id.from);
        untilTimeInput = (EditText) view.findViewById(R.id.until);

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBackAfterCancel();
            }
        });

        // The delete button asks for confirmation first; only the first dialog button runs
        // deleteSchedule.
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TwoButtonDialogFragment.create(
                        getString(R.string.schedule_item_delete_message),
                        getString(R.string.yes),
                        getString(R.string.cancel),
                        new TwoButtonDialogFragment.TwoButtonListener() {
                            @Override
                            public void onFirstClick() {
                                deleteSchedule();
                            }

                            @Override
                            public void onSecondClick() {
                                // no-op
                            }
                        })
                        .show(getChildFragmentManager(), "are_you_sure_delete");
            }
        });

        // Copying the stored times into the fields before updateTimeLabels is what lets the inputs
        // show them and the pickers open at them.
        if (schedule != null) {
            nameInput.setText(schedule.getName());
            startHour = schedule.getStartHour();
            startMinute = schedule.getStartMinute();
            endHour = schedule.getEndHour();
            endMinute = schedule.getEndMinute();
            daySelector.setSelected(
                    schedule.isSun(),
                    schedule.isMon(),
                    schedule.isTue(),
                    schedule.isWed(),
                    schedule.isThu(),
                    schedule.isFri(),
                    schedule.isSat()
            );
        } else {
            // In create mode there is nothing to delete, so the button is hidden.
            view.findViewById(R.id.delete).setVisibility(View.GONE);
        }

        // This call also installs the time input click listeners, so without it the pickers could
        // not be opened.
        updateTimeLabels();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
