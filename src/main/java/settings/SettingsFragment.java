/*
 * Binds five switches to the device's monitoring preferences held in ParentDataRepository.
 * onResume subscribes to the contact-details pages and reloads them. Each update shows or hides
 * the spinner and, when it holds the device services object, sets every switch. A click sends all
 * five current values at once. onPause unsubscribes, so no update reaches the views of a paused
 * screen.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parent.data.model.safer_text.FenteVelDeviceServices;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import app.core.ParentDataRepository;
import ui.base.BaseFragment;

/**
 * Safer Text's settings tab: what the selected device monitors (texts, their contents, contacts,
 * calls, web history). The switches show the device's service preferences; a change is saved
 * at once and the server's answer is shown.
 */
public class SettingsFragment extends BaseFragment {
    private View loading;
    private CompoundButton sms;
    private CompoundButton smsContent;
    private CompoundButton contacts;
    private CompoundButton phoneCalls;
    private CompoundButton webHistory;

    /**
     * Runs on every state of the pages, loading ones included. A state with no value, or with no
     * services object in it, only updates the spinner and leaves the switches as they were.
     */
    private final ParentDataRepository.ValueObserver<ArrayList<ParentDynamicObject>> servicesObserver = state -> {
        loading.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        FenteVelDeviceServices services = state.getValue() != null ? ParentDynamicObject.findFenteVelDeviceServices(state.getValue()) : null;
        if (services != null) {
            sms.setChecked(services.sms);
            smsContent.setChecked(services.smsContent);
            contacts.setChecked(services.contacts);
            phoneCalls.setChecked(services.phoneCalls);
            webHistory.setChecked(services.webHistory);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safer_text_settings, container, false);
        loading = view.findViewById(R.id.safer_text_settings_loading);
        sms = view.findViewById(R.id.safer_text_settings_sms);
        smsContent = view.findViewById(R.id.safer_text_settings_sms_content);
        contacts = view.findViewById(R.id.safer_text_settings_contacts);
        phoneCalls = view.findViewById(R.id.safer_text_settings_phone_calls);
        webHistory = view.findViewById(R.id.safer_text_settings_web_history);
        // Clicks only: the observer sets the switches without saving them again.
        View.OnClickListener save = v -> ParentDataRepository.getInstance().loadContactDetailsFiltered(
                sms.isChecked(), smsContent.isChecked(), contacts.isChecked(), phoneCalls.isChecked(), webHistory.isChecked());
        // All five switches share one listener, which always sends the full set. For example,
        // turning contacts off sends the other four unchanged with contacts false.
        for (CompoundButton button : new CompoundButton[]{sms, smsContent, contacts, phoneCalls, webHistory}) {
            button.setOnClickListener(save);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added before the load starts, so it also sees that request's loading
        // state. The views it sets were bound in onCreateView, which runs before onResume.
        ParentDataRepository.getInstance().getContactDetailsPages().addObserver(servicesObserver);
        ParentDataRepository.getInstance().loadContactDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        ParentDataRepository.getInstance().getContactDetailsPages().removeObserver(servicesObserver);
    }

    @Override
    public boolean handleBackPress() {
        // Always returns false; this tab adds no back handling of its own.
        return false;
    }
}
