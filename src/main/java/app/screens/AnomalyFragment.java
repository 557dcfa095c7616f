/*
 * Shows one message screen that tells the parent what blocks normal use: paragraphs from an
 * InfoScreen, no child, no device for the selected child, or a selected device that is not
 * registered or not installed. While resumed, it observes the repository's children state,
 * selected child and selected device, and each change reruns updateContent. updateContent picks
 * the first matching case and makes the message tap open the matching setup activity. Links in
 * InfoScreen text can start a chain of dialogs that ends in an MDM install check, and a passed
 * check is reported to the host through AnomalyListener.onComplete.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortenix.common.data.model.Child;
import com.tortenix.common.data.model.Device;
import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.view.child.AddEditChildActivity;
import com.tortenix.parent.view.device.AddDeviceStep1Activity;
import com.tortenix.parent.view.device.AddDeviceStep2Activity;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import app.core.ParentDataRepository;
import app.remote.requests.MdmInstalledCheck;
import events.DeviceActionEvent;
import app.query.UrlQueryParams;
import app.ui.MessageDialogFragment;
import app.ui.NoUnderlineUrlSpan;
import app.ui.OneButtonDialogFragment;
import app.ui.TwoButtonDialogFragment;
import utils.UrlOpener;

public class AnomalyFragment extends Fragment {

    /**
     * Callbacks to the host: onComplete fires only after the MDM check reports the app installed,
     * and onBack fires from the optional back button.
     */
    public interface AnomalyListener {
        void onComplete();
        void onBack();
    }

    /**
     * Bound in onCreateView and read by updateContent, so updateContent needs the view to exist;
     * the observers that call it are only registered in onResume, after the view is created.
     */
    TextView messageView;
    View normalView;
    View noChildView;
    View addChildView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Non-null exactly while the loading dialog is showing; setLoading uses it as the guard
     * against opening a second dialog.
     */
    MessageDialogFragment progressDialog;
    /**
     * Null when the fragment was created without an InfoScreen, in which case the content comes
     * only from the repository checks.
     */
    private InfoScreen info;
    /**
     * Stays null until setListener is called; every call through it is null-checked.
     */
    private AnomalyListener listener;

    /**
     * A null info leaves the bundle without the extra, so onCreate reads back null and the screen
     * falls back to repository-driven cases.
     */
    public static AnomalyFragment newInstance(InfoScreen info) {
        AnomalyFragment fragment = new AnomalyFragment();
        Bundle bundle = new Bundle();
        if (info != null) {
            bundle.putParcelable("extra_info", info);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Combines only the no-child and no-device checks; the registration and install state tested
     * by isDeviceUnregistered does not affect this result.
     */
    public static boolean hasAnomaly() {
        return isNoChildAnomaly() || isNoDeviceAnomaly();
    }

    /**
     * False while children are still loading, so a pending load never shows the no-child screen; a
     * null list counts the same as an empty one.
     */
    private static boolean isNoChildAnomaly() {
        return !ParentDataRepository.getInstance().getChildrenState().isLoading() &&
                (ParentDataRepository.getInstance().getChildrenState().getValue() == null || ParentDataRepository.getInstance().getChildrenState().getValue().isEmpty());
    }

    /**
     * False when no child is selected or children are loading; a null devices list counts as no
     * devices.
     */
    private static boolean isNoDeviceAnomaly() {
        return !ParentDataRepository.getInstance().getChildrenState().isLoading() &&
                ParentDataRepository.getInstance().getSelectedChild().getValue() != null &&
                (ParentDataRepository.getInstance().getSelectedChild().getValue().devices == null
                || ParentDataRepository.getInstance().getSelectedChild().getValue().devices.isEmpty());
    }

    /**
     * The string resource is parsed as HTML, and its link spans are rewritten without underlines
     * before being shown.
     */
    private void showMessage(int resId) {
        messageView.setText(NoUnderlineUrlSpan.stripUnderlines(Html.fromHtml(getString(resId))));
    }

    /**
     * Cases are tried in priority order: InfoScreen, no child, no device, then unregistered
     * device. If none match, visibility, text and click handlers stay as they were, and only the
     * refresh spinner stops.
     */
    private void updateContent() {
        // Stops a spinner started by pull-to-refresh, since the reload reaches this method through
        // the observers.
        swipeRefresh.setRefreshing(false);
        if (info != null) {
            // An InfoScreen whose three paragraphs are all empty is shown as the
            // unregistered-device case.
            if (TextUtils.isEmpty(info.getParagraph1()) && TextUtils.isEmpty(info.getParagraph2()) && TextUtils.isEmpty(info.getParagraph3())) {
                noChildView.setVisibility(View.GONE);
                normalView.setVisibility(View.VISIBLE);
                showMessage(R.string.anomaly_device_not_registered);
                messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddDeviceStep2Activity.launch(getActivity(), ParentDataRepository.getInstance().getSelectedChild().getValue(), ParentDataRepository.getInstance().getSelectedDevice().getValue());
                    }
                });
            } else {
                noChildView.setVisibility(View.GONE);
                normalView.setVisibility(View.VISIBLE);
                // Non-empty paragraphs are joined with one blank line between them and none at the
                // ends; for example, paragraphs "A", "" and "C" give "A", a blank line, then "C".
                String text = "";
                if (!TextUtils.isEmpty(info.getParagraph1())) {
                    text += info.getParagraph1();
                }
                if (!TextUtils.isEmpty(info.getParagraph2())) {
                    if (text.length() > 0) {
                        text += "\n\n";
                    }
                    text += info.getParagraph2();
                }
                if (!TextUtils.isEmpty(info.getParagraph3())) {
                    if (text.length() > 0) {
                        text += "\n\n";
                    }
                    text += info.getParagraph3();
                }
                // Each link raises a DeviceActionEvent. Install-check events open the installed
                // prompt, reinstall events open the reinstall flow for the selected child and
                // device, and any other link opens its URL.
                UrlQueryParams.linkify(messageView, text, R.color.colorPrimary, new UrlQueryParams.ActionListener() {
                    @Override
                    public void onAction(DeviceActionEvent event) {
                        if (event.isInstallCheck()) {
                            showChildAppInstalledPrompt();
                        } else if (event.isReinstall()) {
                            AddDeviceStep2Activity.launchReinstall(getActivity(), getString(R.string.reinstall_child_app), true, ParentDataRepository.getInstance().getSelectedChild().getValue(), ParentDataRepository.getInstance().getSelectedDevice().getValue());
                        } else {
                            UrlOpener.openUrl(AnomalyFragment.this, event.url);
                        }
                    }
                });
            }
        } else if (isNoChildAnomaly()) {
            // The no-child layout replaces the normal one, and both the message and the add-child
            // button open the child editor.
            noChildView.setVisibility(View.VISIBLE);
            normalView.setVisibility(View.GONE);
            showMessage(R.string.anomaly_no_child);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddEditChildActivity.launch(getActivity());
                }
            });
            addChildView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddEditChildActivity.launch(getActivity());
                }
            });
        } else if (isNoDeviceAnomaly()) {
            noChildView.setVisibility(View.GONE);
            normalView.setVisibility(View.VISIBLE);
            // Tapping the message starts device setup from step 1 for the selected child.
            showMessage(R.string.anomaly_no_device);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddDeviceStep1Activity.launch(getActivity(), ParentDataRepository.getInstance().getSelectedChild().getValue());
                }
            });
        } else if (isDeviceUnregistered()) {
            noChildView.setVisibility(View.GONE);
            normalView.setVisibility(View.VISIBLE);
            // Tapping continues setup at step 2 with the child and device selected at tap time.
            showMessage(R.string.anomaly_device_not_registered);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddDeviceStep2Activity.launch(getActivity(), ParentDataRepository.getInstance().getSelectedChild().getValue(), ParentDataRepository.getInstance().getSelectedDevice().getValue());
                }
            });
        }
    }

    /**
     * Confirming shows the loading dialog before the check starts. startMdmRequest calls
     * setLoading(true) again, and the null guard keeps that from opening a second dialog.
     */
    private void showMdmPrompt(String title) {
        final OneButtonDialogFragment dialogfragment = OneButtonDialogFragment.create(title, getString(R.string.install_mdm_prompt_add), new OneButtonDialogFragment.OneButtonListener() {
            @Override
            public void onConfirm() {
                setLoading(true);
                startMdmRequest();
            }
        });
        dialogfragment.show(getParentFragmentManager(), "safer_kid_install_mdm_prompt");
    }

    /**
     * Yes leads to the MDM install prompt; No opens step 2 with the reinstall-MDM title and option
     * flags for the selected child and device.
     */
    private void showChildAppInstalledPrompt() {
        final TwoButtonDialogFragment dialogfragment = TwoButtonDialogFragment.create(getString(R.string.is_child_app_installed_prompt), getString(R.string.yes), getString(R.string.no), new TwoButtonDialogFragment.TwoButtonListener() {
            @Override
            public void onFirstClick() {
                showMdmPrompt(getString(R.string.install_mdm_prompt));
            }
            @Override
            public void onSecondClick() {
                AddDeviceStep2Activity.launchWithOptions(getActivity(), getString(R.string.reinstall_mdm), false, true, ParentDataRepository.getInstance().getSelectedChild().getValue(), ParentDataRepository.getInstance().getSelectedDevice().getValue());
            }
        });
        dialogfragment.show(getParentFragmentManager(), "safer_kid_installed_prompt");
    }

    /**
     * Repeated calls do nothing extra: true while a dialog is showing, or false when none is
     * showing, leaves the state unchanged.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            if (progressDialog == null) {
                progressDialog = MessageDialogFragment.newInstance(getString(R.string.loading));
                progressDialog.show(getParentFragmentManager(), "progress_dialog");
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * True when a device is selected and it is either not registered or not installed; false when
     * no device is selected.
     */
    public static boolean isDeviceUnregistered() {
        return ParentDataRepository.getInstance().getSelectedDevice().getValue() != null && (!ParentDataRepository.getInstance().getSelectedDevice().getValue().registered || !ParentDataRepository.getInstance().getSelectedDevice().getValue().installed);
    }

    /**
     * Does nothing, but hide the loading dialog, unless both a child and a device are selected.
     */
    private void startMdmRequest() {
        if (ParentDataRepository.getInstance().getSelectedChild() == null || ParentDataRepository.getInstance().getSelectedChild().getValue() == null || ParentDataRepository.getInstance().getSelectedDevice() == null || ParentDataRepository.getInstance().getSelectedDevice().getValue() == null) {
            setLoading(false);
            return;
        }
        setLoading(true);
        // The ids are read once into finals, so the check always queries the child and device
        // selected when it started.
        final long childId = ParentDataRepository.getInstance().getSelectedChild().getValue().id;
        final long deviceId = ParentDataRepository.getInstance().getSelectedDevice().getValue().id;

        // Each outcome hides the loading dialog first. A negative result reopens the prompt with
        // the "again" title, so the prompt repeats after each negative check, while an error only
        // shows a toast.
        MdmInstalledCheck check = new MdmInstalledCheck(childId, deviceId, new MdmInstalledCheck.MdmListener() {
            @Override
            public void onMdmInstalled() {
                setLoading(false);
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(String message) {
                setLoading(false);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onMdmNotInstalled() {
                setLoading(false);
                showMdmPrompt(getString(R.string.install_mdm_prompt_again));
            }
        });
        check.checkMdmInstalled();
    }

    /**
     * One shared instance is needed so that onPause removes from the three observables the same
     * object that onResume added.
     */
    private ParentDataRepository.ValueObserver dataChangeListener = new ParentDataRepository.ValueObserver() {
        @Override
        public void onChanged(@NonNull ParentDataRepository.ObservableValue observable) {
            updateContent();
        }
    };

    public void setListener(AnomalyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This one request and result pair is consumed here and never reaches the superclass;
        // every other result is passed on.
        if (requestCode == 9000) {
            if (resultCode == 9001) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            info = getArguments().getParcelable("extra_info");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_anomaly, container, false);
        messageView = rootView.findViewById(R.id.anomaly_message);
        normalView = rootView.findViewById(R.id.normal_anomaly);
        noChildView = rootView.findViewById(R.id.no_child_anomaly);
        addChildView = rootView.findViewById(R.id.add_child);
        swipeRefresh = rootView.findViewById(R.id.swipeContainer);

        // Pulling down reloads children from the repository; the resulting change reruns
        // updateContent, which turns the spinner off.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                ParentDataRepository.getInstance().loadChildren();
            }
        });

        // The back bar stays hidden unless an InfoScreen asks for it.
        if (info != null) {
            if (info.isBackButton()) {
                rootView.findViewById(R.id.anomaly_back_bar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.anomaly_back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onBack();
                        }
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and added in onResume, so content only updates while the fragment is
        // resumed.
        ParentDataRepository.getInstance().getChildrenState().removeObserver(dataChangeListener);
        ParentDataRepository.getInstance().getSelectedChild().removeObserver(dataChangeListener);
        ParentDataRepository.getInstance().getSelectedDevice().removeObserver(dataChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ParentDataRepository.getInstance().getChildrenState().addObserver(dataChangeListener);
        ParentDataRepository.getInstance().getSelectedChild().addObserver(dataChangeListener);
        ParentDataRepository.getInstance().getSelectedDevice().addObserver(dataChangeListener);
    }
}
