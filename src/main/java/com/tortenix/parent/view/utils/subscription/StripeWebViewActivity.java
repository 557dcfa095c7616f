/*
 * Full-screen web view activity that loads a checkout URL passed in the intent and treats
 * navigation to a URL containing "welcome" as success. createIntent builds the launching intent
 * with the URL and the product id. On success, the activity logs a subscription_started analytics
 * event with that product id, sets its custom result code and finishes. Callers starting it for a
 * result must compare against that code, not RESULT_OK.
 */
package com.tortenix.parent.view.utils.subscription;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

import ui.base.BaseActivity;
import app.logging.AppLogger;

public class StripeWebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
    /**
     * RESULT_FIRST_USER is 1, so this custom code is 8.
     */
    private static final int STRIPE_WEBVIEW_RESULT_OK = RESULT_FIRST_USER + 7;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, which happens at the end of onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        String url = getUrl(getIntent());
        if (url == null) {
            finish();
            AppLogger.logException(new Exception("URL not provided with the intent."));
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view go on loading the welcome page while the
                // activity finishes.
                if (url.contains("welcome")) { // When webview URL contains "welcome" it means payment was successful.
                    logSubscriptionStarted();
                    finishWithSuccess();
                    return false;
                }

                // Every other link is loaded inside this same web view instead of being handed to
                // an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);

        setContentView(webView);
    }


    private static String getUrl(Intent intent) {
        return intent.getStringExtra(EXTRA_URL);
    }

    private static String getProductId(Intent intent) {
        return intent.getStringExtra(EXTRA_PRODUCT_ID);
    }

    private void finishWithSuccess() {
        setResult(STRIPE_WEBVIEW_RESULT_OK);
        finish();
    }

    public static Intent createIntent(Context context, String url, String productId) {
        Intent intent = new Intent(context, StripeWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        return intent;
    }

    /**
     * Analytics errors are swallowed so that finishWithSuccess, called right after, still sets the
     * result.
     */
    private void logSubscriptionStarted() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "StripeWebViewActivity");
            bundle.putString("product_id", getProductId(getIntent()));
            FirebaseAnalytics.getInstance(this).logEvent("subscription_started", bundle);
        } catch (Exception ignored) { }
    }
}
