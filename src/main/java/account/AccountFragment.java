/*
 * Builds the account tab from its layout and wires four rows. Three rows open their screens
 * through each activity's static start, passing the hosting activity. The log-out row creates a
 * LogoutRequest and calls logout. getActivity() is read when a row is tapped, not when the view is
 * built.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenix.parent.view.account.ChangeInfoActivity;
import com.tortenix.parent.view.account.ChangePasswordActivity;
import com.tortenix.parent.view.account.ManageAlertsActivity;
import com.tortenix.parentapp.R;

import app.remote.requests.LogoutRequest;
import ui.base.BaseFragment;

/**
 * The Account tab: opens the account screens and logs the parent out.
 */
public class AccountFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_account, container, false);
        root.findViewById(R.id.account_change_info).setOnClickListener(v -> ChangeInfoActivity.start(getActivity()));
        root.findViewById(R.id.account_change_password).setOnClickListener(v -> ChangePasswordActivity.start(getActivity()));
        root.findViewById(R.id.account_manage_alerts).setOnClickListener(v -> ManageAlertsActivity.start(getActivity()));
        root.findViewById(R.id.account_log_out).setOnClickListener(v -> new LogoutRequest(getActivity()).logout());
        return root;
    }

    @Override
    public boolean handleBackPress() {
        // Returns false for every back press; the fragment keeps no state that a back press could
        // step through.
        return false;
    }
}
