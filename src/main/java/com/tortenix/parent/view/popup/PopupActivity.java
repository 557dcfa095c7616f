/*
 * Shows a dialog-style message built from a string map. createIntent copies the body, the yes and
 * no labels, and the child and device ids into extras. onCreate reads them back, parses the ids,
 * and sets up the text and buttons. Yes opens MainActivity for the child and device when both ids
 * parsed and otherwise closes; No closes.
 */
package com.tortenix.parent.view.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parentapp.R;

import java.util.Map;

public class PopupActivity extends AppCompatActivity {
    private long childId;
    private long deviceId;
    private String yesMessage;
    private String noMessage;
    private String body;

    @BindView(R.id.message_body)
    TextView messageBody;
    @BindView(R.id.no_message)
    TextView noButton;
    @BindView(R.id.button_divider)
    View buttonDivider;
    @BindView(R.id.yes_message)
    TextView yesButton;

    public static Intent createIntent(Context context, Map<String, String> data) {
        Intent intent = new Intent(context, PopupActivity.class);
        // Each entry is copied only when its key is present. The ids stay strings here and are
        // parsed in onCreate.
        if (data.containsKey("body")) {
            intent.putExtra("EXTRA_BODY", data.get("body"));
        }
        if (data.containsKey("yes_message")) {
            intent.putExtra("EXTRA_YES_MESSAGE", data.get("yes_message"));
        }
        if (data.containsKey("no_message")) {
            intent.putExtra("EXTRA_NO_MESSAGE", data.get("no_message"));
        }
        if (data.containsKey("child_id")) {
            intent.putExtra("EXTRA_CHILD_ID", data.get("child_id"));
        }
        if (data.containsKey("device_id")) {
            intent.putExtra("EXTRA_DEVICE_ID", data.get("device_id"));
        }
        return intent;
    }

    // Returns -1 when the extra is missing or not a number.
    private long getIdExtra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        if (value != null) {
            try {
                // The id is parsed with Integer.valueOf, so it must be a decimal in int range. For
                // example, "42" gives 42, while "abc" or a value too large for an int gives -1.
                return Integer.valueOf(value);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    private void onNoClick(View v) {
        finish();
    }

    private void onYesClick(View v) {
        // An id extra that is the literal "-1" is treated the same as a missing one.
        if (childId != -1 && deviceId != -1) {
            openMain(childId, deviceId);
        } else {
            finish();
        }
    }

    private void showBody() {
        if (body != null) {
            messageBody.setText(body);
        }
    }

    private void setupNoButton() {
        // The divider follows the no button: hidden when there is no no-label and shown when there
        // is one.
        int visibility = View.GONE;
        if (noMessage == null) {
            noButton.setVisibility(visibility);
        } else {
            noButton.setText(noMessage);
            visibility = View.VISIBLE;
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this::onNoClick);
        }
        buttonDivider.setVisibility(visibility);
    }

    private void setupYesButton() {
        // With no yes-label, the button keeps its layout text and has no click listener.
        if (yesMessage != null) {
            yesButton.setText(yesMessage);
            yesButton.setOnClickListener(this::onYesClick);
        }
    }

    private void openMain(long childId, long deviceId) {
        startActivity(MainActivity.createIntent(this, childId, deviceId));
        // The popup finishes after starting MainActivity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_popup);
        // Views are bound before the setup calls below use them.
        ButterKnife.bind(this);

        body = getIntent().getStringExtra("EXTRA_BODY");
        yesMessage = getIntent().getStringExtra("EXTRA_YES_MESSAGE");
        noMessage = getIntent().getStringExtra("EXTRA_NO_MESSAGE");

        childId = getIdExtra(getIntent(), "EXTRA_CHILD_ID");
        deviceId = getIdExtra(getIntent(), "EXTRA_DEVICE_ID");

        // These run after all the extras are read, since each one uses a field set above.
        showBody();
        setupYesButton();
        setupNoButton();
    }
}
