/*
 * Information screen whose two sign-up buttons both open the first sign-up step, using one shared
 * click listener.
 */
package com.tortenix.parent.view.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortenix.parentapp.R;

import ui.base.BaseActivity;

public class LearnMoreActivity extends BaseActivity {
    public static void start(Activity from) {
        Intent i = new Intent(from, LearnMoreActivity.class);
        from.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);

        // Both buttons share this one listener, so the sign-up target is set in one place. This
        // screen isn't finished, so Back from step one returns here.
        View.OnClickListener toSignup = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupStep1Activity.start(LearnMoreActivity.this);
            }
        };

        findViewById(R.id.learn_more_signup1).setOnClickListener(toSignup);
        findViewById(R.id.learn_more_signup3).setOnClickListener(toSignup);
    }
}
