package app.billing;

import android.content.Intent;
import android.widget.Toast;

import com.tortenix.parent.data.model.billing.Subscription;
import com.tortenix.parent.view.main.MainActivity;

import app.core.SessionManager;

import app.remote.requests.PaymentSubmitter;
import app.remote.requests.Callback2;

import ui.base.BaseActivity;

/**
 * Subscription screen
 */
public abstract class SubscriptionActivity extends BaseActivity implements PlayBillingHandler.PurchaseCallback {

    /**
     * This is set by initPurchaseHandler. startPurchase uses it without a null check, so
     * initialization must come first.
     */
    private PurchaseHandler purchaseHandler;

    /**
     * Shows progress
     */
    public abstract void showProgress();

    /**
     * Hides progress
     */
    public abstract void hideProgress();

    /**
     * Shows the available subscription products
     */
    public abstract void onSubscriptionsLoaded(Subscription quarterly, Subscription yearly);

    /**
     * Shows the purchase status
     *
     * @param show whether to show or hide
     * @param subscription the purchase Subscription containing the status info
     */
    public abstract void showPurchaseStatus(boolean show, Subscription subscription);

    /**
     * Starts the purchase process
     *
     * @param productId the selected product ID to purchase
     */
    public void startPurchase(String productId) {
        purchaseHandler.startPurchase(productId);
    }

    /**
     * Verifies the purchase
     *
     * @param subscription the Subscription containing all the information about the purchase
     */
    public void verifyPurchase(Subscription subscription) {
        showProgress();
        // The purchase data and its signature go to the server for checking. The purchase
        // completes only if the server accepts them.
        new PaymentSubmitter(subscription.purchaseStatusString, subscription.purchaseStatusSignature, new Callback2() {
            @Override
            public void onSuccess() {
                onPurchaseComplete();
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(SubscriptionActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                // The failure path hides progress itself. The success path relies on
                // onPurchaseComplete to do so.
                hideProgress();
                onError();
            }
        }).submit();
    }

    /**
     * Initializes correct purchase handler depending on whether or not we need to show Stripe based purchase or Play Billing based purchase
     */
    public void initPurchaseHandler() {
        // The handler type is chosen once from the session settings. This activity is both the
        // screen and the callback.
        purchaseHandler = SessionManager.getInstance().getSettings().useStripe ? new StripePurchaseHandler(this) : new PlayBillingHandler(this, this);
        // Loading starts immediately, so subclasses should call this only when the list views are
        // ready.
        purchaseHandler.loadSubscriptions();
    }

    @Override
    public void onError() {
        //np-op
    }

    @Override
    public void onPurchaseComplete() {
        // The next screen is started before finish so the app does not drop to an empty task.
        MainActivity.start(this, getIntent());
        hideProgress();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results can arrive before initPurchaseHandler has run, hence the null check.
        if (purchaseHandler != null) {
            purchaseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The handler is released before super.onDestroy, while the activity is still valid.
        if (purchaseHandler != null) {
            purchaseHandler.onDestroy();
        }
        super.onDestroy();
    }
}
