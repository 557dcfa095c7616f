/*
 * Asks for a password in a dialog with cancel and confirm buttons. Confirm closes the dialog and
 * passes the typed text to the host activity, which must implement PasswordListener.
 */
package com.tortenix.parent.view.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortenix.parentapp.R;

import app.ui.ButtonDialogFragment;

public class PasswordDialog extends ButtonDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_password, container, false);
        final TextView dismissButton = view.findViewById(R.id.dialog_button1);
        final TextView confirmButton = view.findViewById(R.id.dialog_button2);
        final EditText passwordInput = view.findViewById(R.id.password);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PasswordDialog.this.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog is dismissed before the callback runs; an empty field is passed on as
                // an empty string, with no check here.
                PasswordDialog.this.dismiss();
                ((PasswordListener) getActivity()).onPasswordEntered(passwordInput.getText().toString());
            }
        });
        return view;
    }

    /**
     * Hosts implement this interface; EditDeviceActivity forwards the password to its delete
     * request.
     */
    public interface PasswordListener {
        void onPasswordEntered(String password);
    }
}
