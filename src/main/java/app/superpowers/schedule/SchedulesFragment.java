/*
 * Lists the schedules of the fragment's device as cards and lets the user add, edit, toggle and
 * delete them, or open the child editor from the time zone. loadSchedules fetches the list, and
 * populateSchedules replaces the existing cards with freshly bound ones in sorted order.
 * scheduleViews remembers those cards so the next load can remove them. The list is fetched again
 * on every onResume and after each successful toggle or delete. The create and edit screens are
 * pushed on the back stack, so returning from them resumes this fragment and reloads.
 */
package app.superpowers.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.superpowers.AppsSchedule;
import com.tortenix.parent.view.child.AddEditChildActivity;
import com.tortenix.parentapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.core.ParentDataRepository;
import api.ApiCallback;
import app.remote.requests.Callback2;
import app.remote.requests.ScheduleRemover;
import app.remote.requests.ScheduleFetcher;
import app.remote.requests.ScheduleStatusEditor;
import app.ui.OneButtonDialogFragment;
import app.ui.TwoButtonDialogFragment;

public class SchedulesFragment extends Fragment implements ScheduleItemView.Callback {
    private View loadingView;
    private View loadedContent;
    private LinearLayout schedulesContainer;
    /**
     * Holds only the cards added by populateSchedules; other children of schedulesContainer are
     * not removed through it.
     */
    private ArrayList<ScheduleItemView> scheduleViews;

    private Device device;

    /**
     * Removes only the tracked cards and empties the list, so a reload does not duplicate them.
     */
    private void removeScheduleViews() {
        for (ScheduleItemView scheduleView : scheduleViews) {
            schedulesContainer.removeView(scheduleView);
        }
        scheduleViews.clear();
    }

    /**
     * On success the list is fetched again instead of removing the one card, so the screen shows
     * the server's state.
     */
    private void deleteSchedule(AppsSchedule schedule) {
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
                        loadSchedules();
                    }
                });
        editor.submit();
    }

    private void openChildEditor(Child child) {
        if (getActivity() != null) {
            AddEditChildActivity.launchEdit(getActivity(), child);
        }
    }

    private void openScheduleEditor(AppsSchedule schedule) {
        if (getActivity() == null) {
            return;
        }

        // The editor gets the repository's currently selected device rather than this fragment's
        // device field.
        EditScheduleFragment fragment = EditScheduleFragment.newInstance(
                ParentDataRepository.getInstance().getSelectedDevice().getValue(),
                schedule);
        // replace plus addToBackStack lets the editor's popBackStack bring this fragment back,
        // which triggers onResume and a reload.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack("superpower_edit_schedule")
                .commit();
    }

    public static SchedulesFragment newInstance(Device device) {
        SchedulesFragment fragment = new SchedulesFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        loadedContent.setVisibility(View.VISIBLE);
    }

    /**
     * Errors and a response without a schedule list show a toast and only hide the loading view;
     * showContent runs only when a list is found.
     */
    private void loadSchedules() {
        showLoading();
        ScheduleFetcher fetcher = new ScheduleFetcher(device.id, new ApiCallback<ParentDynamicObject>() {
            @Override
            public void onError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ResponseWrapper<ParentDynamicObject> response) {
                // A null result means the response held no schedule list.
                ArrayList<AppsSchedule> schedules = ParentDynamicObject.findAppsSchedule(response);
                if (schedules != null) {
                    populateSchedules(schedules);
                    showContent();
                } else {
                    Toast.makeText(getActivity(), "No Superpowers schedule", Toast.LENGTH_LONG).show();
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        fetcher.fetch();
    }

    private void openNewScheduleEditor() {
        if (getActivity() == null) {
            return;
        }

        EditScheduleFragment fragment = EditScheduleFragment.newInstance(
                ParentDataRepository.getInstance().getSelectedDevice().getValue(),
                null);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack("superpower_new_schedule")
                .commit();
    }

    /**
     * Rebuilds all cards: clears the old ones, sorts the list in place, and binds each schedule to
     * a new card with the selected child and this fragment as callback.
     */
    private void populateSchedules(ArrayList<AppsSchedule> schedules) {
        removeScheduleViews();

        // -- Sort: active schedules first, then inactive schedules. Within each group order by the ID asc.
        Child child = ParentDataRepository.getInstance().getSelectedChild().getValue();

        // Active before inactive, then ascending id. For active 5, inactive 2 and active 3, the
        // order becomes 3, 5, 2.
        Collections.sort(schedules, new Comparator<AppsSchedule>() {
            @Override
            public int compare(AppsSchedule s1, AppsSchedule s2) {
                // Active schedules first, then inactive
                int result = (s2.isActive() && !s1.isActive()) ? 1 : ((s1.isActive() && !s2.isActive()) ? -1 : 0);
                if (result == 0) {
                    // Within each group order by the ID asc.
                    result = s2.getId() > s1.getId() ? -1 : (s2.getId() < s1.getId() ? 1 : 0);
                }
                return result;
            }
        });

        for (AppsSchedule schedule : schedules) {
            ScheduleItemView view = new ScheduleItemView(getContext());
            view.bind(schedule, child);
            view.setCallback(this);
            scheduleViews.add(view);
            // Each card goes just before the container's last child. With one child already there,
            // the first card lands at index 0 and each later one just before that child, so the
            // cards keep sorted order and the existing child stays last.
            schedulesContainer.addView(view, Math.max(schedulesContainer.getChildCount() - 1, 0));
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadedContent.setVisibility(View.GONE);
    }

    private void showError(String message) {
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

    @Override
    public void onEnabledToggled(AppsSchedule schedule, boolean currentlyEnabled) {
        showLoading();
        ScheduleStatusEditor editor = new ScheduleStatusEditor(
                device.id,
                schedule.getId(),
                !currentlyEnabled,
                new Callback2() {
                    @Override
                    public void onFailure(String message) {
                        showContent();
                        showError(message);
                    }

                    @Override
                    public void onSuccess() {
                        showContent();
                        loadSchedules();
                    }
                });
        editor.submit();
    }

    @Override
    public void onEdit(AppsSchedule schedule) {
        openScheduleEditor(schedule);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on newInstance having set the arguments; the device id is used by every request
        // on this screen.
        device = (Device) getArguments().getSerializable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_superpowers_schedules, container, false);

        loadingView = view.findViewById(R.id.loading);
        loadedContent = view.findViewById(R.id.loaded_content);
        schedulesContainer = (LinearLayout) view.findViewById(R.id.schedules_wrapper);

        // Created with the view, so each new view starts with no tracked cards.
        scheduleViews = new ArrayList<>();

        view.findViewById(R.id.add_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewScheduleEditor();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Returning from the editor pops the back stack and resumes this fragment, which is how
        // saved changes appear.
        super.onResume();
        // Every onResume call fetches again and replaces the cards.
        loadSchedules();
    }

    @Override
    public void onDelete(final AppsSchedule schedule) {
        // Deletion waits for the first dialog button; the second only closes the dialog.
        TwoButtonDialogFragment.create(
                getString(R.string.schedule_item_delete_message),
                getString(R.string.yes),
                getString(R.string.cancel),
                new TwoButtonDialogFragment.TwoButtonListener() {
                    @Override
                    public void onFirstClick() {
                        deleteSchedule(schedule);
                    }

                    @Override
                    public void onSecondClick() {
                        // no-op
                    }
                })
                .show(getChildFragmentManager(), "are_you_sure_delete");
    }

    @Override
    public void onTimeZoneClick(AppsSchedule schedule) {
        // Nothing happens unless a selected child with a device list is present.
        if (ParentDataRepository.getInstance().getSelectedChild() != null &&
            ParentDataRepository.getInstance().getSelectedChild().getValue() != null &&
            ParentDataRepository.getInstance().getSelectedChild().getValue().devices != null) {

            // Captured now, so the dialog's button opens the child that was selected at the time
            // of the tap.
            final Child oldChild = ParentDataRepository.getInstance().getSelectedChild().getValue();

            // With more than one device, a confirmation naming the child comes first; with one
            // device the child editor opens right away.
            if (ParentDataRepository.getInstance().getSelectedChild().getValue().devices.size() > 1) {
                TwoButtonDialogFragment.create(
                        getString(R.string.schedule_item_update_timezone,
                                ParentDataRepository.getInstance().getSelectedChild().getValue().name),
                        getString(R.string.continue_text),
                        getString(R.string.cancel),
                        new TwoButtonDialogFragment.TwoButtonListener() {
                            @Override
                            public void onFirstClick() {
                                openChildEditor(oldChild);
                            }

                            @Override
                            public void onSecondClick() {
                                // do nothing
                            }
                        }).show(getChildFragmentManager(), "are_you_sure_delete");
            } else {
                openChildEditor(oldChild);
            }
        }
    }
}
