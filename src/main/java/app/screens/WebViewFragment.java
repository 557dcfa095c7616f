/*
 * Hosts a full-screen WebView that loads the URL from the arguments, with JavaScript enabled and a
 * loading dialog shown from page start to page finish. The web view is held in a field until
 * onDestroy, and its pause and resume follow the fragment's. When created through
 * newInstanceWithHacks with the flag set, onDestroy passes the last loaded URL to UrlIntentParser,
 * swaps in the returned intent when there is one, and reloads children. While started, it hides
 * the host's top bar and shows it again on stop.
 */
package app.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.tortenix.parent.view.main.MainActivity;

import app.core.ParentDataRepository;

public class WebViewFragment extends Fragment {

    private WebView webView;
    private boolean viewActive;

    public static WebViewFragment newInstance(String url) {
        return newInstanceWithHacks(url, false);
    }

    // If apply_fentevel_hacks is true, the activity intent is pointed at the child/device of the last URL
    // when the fragment is destroyed.
    public static WebViewFragment newInstanceWithHacks(String url, boolean applyFentevelHacks) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("apply_fentevel_hacks", applyFentevelHacks);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (webView != null) {
            // Discard a previous web view
            webView.destroy();
        }
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Held by the client so that a second onPageStarted, such as on a redirect, reuses the
            // open dialog instead of stacking another.
            private ProgressDialog progressDialog;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressDialog == null) {
                    // Empty title, indeterminate progress, and cancelable by the user.
                    progressDialog = ProgressDialog.show(view.getContext(), "", "Loading", true, true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

        // Without a url argument the web view stays blank; both factory methods always set
        // arguments, so getArguments() is non-null here.
        if (getArguments().getString("url", null) != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        viewActive = true;

        return webView;
    }

    @Override
    public void onDestroy() {
        // We may decide to switch children based on the last thing the user did in the web view
        if (getArguments() != null && getArguments().getBoolean("apply_fentevel_hacks", false)) {
            Activity activity = getActivity();
            if (activity != null && webView != null) {
                Intent input = activity.getIntent();
                // Reads the web view's current URL, so the result reflects the last page reached
                // rather than the starting one; the activity intent changes only when parsing
                // gives an intent.
                Intent modified = UrlIntentParser.parseChildAndDeviceIds(webView.getUrl(), input);
                if (modified != null) {
                    activity.setIntent(modified);
                }
                // Children reload whether or not the intent was replaced.
                ParentDataRepository.getInstance().loadChildren();
            }
        }
        // Destroyed only after the URL read above, which needs the live web view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        viewActive = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses webView without a null check, so the view must have been created by onCreateView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        // Casts the host to MainActivity, so this fragment must run inside that activity.
        super.onStart();
        ((MainActivity)getActivity()).hideTopBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity)getActivity()).showTopBar();
    }
}
