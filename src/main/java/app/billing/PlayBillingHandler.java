/*
 * Drives subscription purchases through Play billing when the Stripe path is not chosen.
 * loadSubscriptions first fetches product data with SubscriptionProductLoader. Only when that
 * succeeds does connectBilling create the BillingManager, register resultListener and attach it to
 * the activity, so startPurchase and onActivityResult do nothing before then. Purchase updates
 * arrive in SubscriptionResultListener, which either reports an error or hands the plans and any
 * purchase status to the activity. showError sends failures to the server, and its success path
 * finishes the flow if the current user is already paid.
 */
package app.billing;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortenix.parent.data.model.billing.Subscription;

import app.core.BillingManager;
import app.core.SessionManager;

import app.remote.requests.SubscriptionProductLoader;
import app.remote.requests.FailedPaymentReporter;
import app.remote.requests.PlayServicesChecker;
import app.remote.requests.Callback2;

/**
 * The purchase handler used when Stripe is not enabled
 */
public class PlayBillingHandler extends PurchaseHandler {

    /**
     * Null until the product loader succeeds; every use checks for null first.
     */
    private BillingManager billingClient;

    /**
     * A single instance, so onDestroy removes the same object that connectBilling added.
     */
    private SubscriptionResultListener resultListener = new SubscriptionResultListener();
    /**
     * Receives onPurchaseComplete and onError; SubscriptionActivity passes itself here.
     */
    private PurchaseCallback callback;

    PlayBillingHandler(SubscriptionActivity activity, PurchaseCallback callback) {
        super(activity);
        this.callback = callback;
    }

    private void logMessage(Throwable e, Object message) {
    }

    /**
     * Reports through FailedPaymentReporter. On success, completion is signalled only if a user is
     * logged in and already marked paid; otherwise nothing further happens. On failure, the toast
     * shows the reporter's own error text, not the message passed in.
     */
    private void showError(Object error, String message) {
        new FailedPaymentReporter(error, message, new Callback2() {
            @Override
            public void onSuccess() {
                if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getCurrentUser().isPaid()) {
                    callback.onPurchaseComplete();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }).submit();
    }

    /**
     * The listener is registered before onAttach, so updates BillingManager delivers once attached
     * reach resultListener. Progress shown here is not hidden anywhere in this class on the
     * success path.
     */
    private void connectBilling() {
        billingClient = new BillingManager();
        billingClient.addPurchaseListener(resultListener);
        activity.showProgress();
        billingClient.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logMessage(null, "GOT RESPONSE for :" + requestCode + " -- result:" + resultCode);
        logMessage(null, data);
        // Results arriving before connectBilling has run are dropped.
        if (billingClient != null) {
            billingClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before detaching, so resultListener stops receiving updates for
        // a destroyed screen.
        if (billingClient != null) {
            billingClient.removePurchaseListener(resultListener);
            billingClient.onDetach(activity);
        }
    }

    @Override
    public void startPurchase(String productId) {
        // A purchase requested before billing is connected is ignored without feedback.
        if (billingClient != null) {
            billingClient.purchaseSubscription(activity, productId);
        }
    }

    @Override
    public void loadSubscriptions() {
        // On loader failure the steps run in order: toast, hide progress, report a fixed message
        // to the server, then callback.onError; the loader's own message is only toasted.
        activity.showProgress();
        new SubscriptionProductLoader(new Callback2() {
            @Override
            public void onSuccess() {
                connectBilling();
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                activity.hideProgress();
                logMessage(null, errorMessage);
                showError("Failed to load subscription details from the server", "Failed to load subscription details from the server");
                callback.onError();
            }
        }).loadSubscriptionProducts();
    }

    public interface PurchaseCallback {
        void onError();

        void onPurchaseComplete();
    }

    public class SubscriptionResultListener implements BillingManager.PurchaseListener {

        @Override
        public void onPurchasesUpdated(Subscription six, Subscription twelve) {
            // six is checked first, so when both carry an error only six's is shown and reported;
            // either error also triggers a Play services check.
            if (!TextUtils.isEmpty(six.error)) {
                Toast.makeText(activity, six.error, Toast.LENGTH_SHORT).show();
                showError(six.errorDetails, six.error);
                new PlayServicesChecker(activity).checkPlayServices();
            } else if (!TextUtils.isEmpty(twelve.error)) {
                Toast.makeText(activity, twelve.error, Toast.LENGTH_SHORT).show();
                showError(twelve.errorDetails, twelve.error);
                new PlayServicesChecker(activity).checkPlayServices();
            } else {
                // onSubscriptionsLoaded takes (quarterly, yearly): BillingManager hands the quarterly plan
                // (its primary subscription) in as twelve.
                activity.onSubscriptionsLoaded(twelve, six);
                // Status is shown only after both plans have loaded it; twelve's status wins over
                // six's, and if neither has one nothing is shown.
                if (twelve.purchaseStatusLoaded && six.purchaseStatusLoaded) {
                    if (twelve.purchaseStatus != null) {
                        activity.showPurchaseStatus(true, twelve);
                    } else if (six.purchaseStatus != null) {
                        activity.showPurchaseStatus(true, six);
                    }
                }
            }
        }
    }

}
