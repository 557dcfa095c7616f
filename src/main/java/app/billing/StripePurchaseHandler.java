/*
 * Purchases through a Stripe web page instead of Play billing. loadSubscriptions builds two fixed
 * plans locally and hands them to the activity without any network call. startPurchase opens
 * StripeWebViewActivity on a URL built from the current user's id, email and token plus the plan
 * id. onActivityResult returns to MainActivity when that screen answers.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;

import com.tortenix.common.data.model.User;
import com.tortenix.parent.data.model.billing.CatalogItemDetails;
import com.tortenix.parent.data.model.billing.Subscription;
import com.tortenix.parent.view.main.MainActivity;
import com.tortenix.parent.view.utils.subscription.StripeWebViewActivity;

import config.BuildConfig;

import app.core.SessionManager;

/**
 * The purchase handler implementation based on Stripe system
 */
public class StripePurchaseHandler extends PurchaseHandler {

    StripePurchaseHandler(SubscriptionActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9000 is the request code startPurchase uses for the Stripe web view
        if (requestCode == 9000 && resultCode == 8) {
            // Only result code 8 on request 9000 counts as success; any other result leaves the
            // user on this screen.
            MainActivity.start(activity, activity.getIntent());
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void startPurchase(String productId) {
        // With no logged-in user nothing is started.
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            // For user id 42 and plan x this gives
            // base/users/42/subscriptions/new?login_email=…&login_token=…&plan_identifier=x, with
            // each value percent-encoded by appendQueryParameter.
            String uri = Uri.parse(BuildConfig.apiBaseUrl() + "/users/" + user.getId() + "/subscriptions/new")
                    .buildUpon()
                    .appendQueryParameter("login_email", user.getEmail())
                    .appendQueryParameter("login_token", user.getFenteVelToken())
                    .appendQueryParameter("plan_identifier", productId)
                    .build()
                    .toString();
            activity.startActivityForResult(StripeWebViewActivity.createIntent(activity, uri, productId),
                    9000);
        }
    }

    @Override
    public void loadSubscriptions() {
        // The P3M plan is passed first as quarterly and the P1Y plan second as yearly, matching
        // onSubscriptionsLoaded's parameter order.
        Subscription six = new Subscription(new CatalogItemDetails("android-4999-quarter-7-day-trial",
                "subs", "Guardly (Text Monitoring Parental Control App: Guardly)",
                "Guardly", "P3M", "$49.99", 0L, "USD"));
        Subscription twelve = new Subscription(new CatalogItemDetails("android-13999-year-7-day-trial",
                "subs", "Guardly (Text Monitoring Parental Control App: Guardly)",
                "Guardly", "P1Y", "$139.99", 0L, "USD"));
        activity.onSubscriptionsLoaded(six, twelve);
    }
}
