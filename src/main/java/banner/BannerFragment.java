/*
 * Shows the URL passed to newInstance in a WebView with JavaScript on. The close bar reports to a
 * BannerListener. handleBackPress walks back through the page history before letting back leave.
 * The WebView exists only between onCreateView and onDestroyView.
 */
package banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortenix.parentapp.R;

import ui.base.BaseFragment;

/**
 * A web page shown inside the app over a Safer Text list, with a bar that closes it. Back goes
 * back in the page's history first.
 */
public class BannerFragment extends BaseFragment {
    private static final String EXTRA_URL = "url";

    public interface BannerListener {
        void onBannerClosed();
    }

    private BannerListener listener;
    /**
     * Null outside the view's lifetime, which handleBackPress checks for.
     */
    private WebView webView;

    public static BannerFragment newInstance(String url) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        view.findViewById(R.id.banner_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClosed();
            }
        });
        webView = view.findViewById(R.id.banner_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay in this view.
        webView.setWebViewClient(new WebViewClient());
        // The URL comes from the arguments, so it survives recreation.
        webView.loadUrl(getArguments().getString(EXTRA_URL));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView's resources. Clearing the field makes a later back press return
        // false instead of touching a dead view.
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    @Override
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // False when there is no page history or no view, leaving the back press unhandled here.
        return false;
    }
}
