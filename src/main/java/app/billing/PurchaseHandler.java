/*
 * Base for the two purchase paths: it holds the owning SubscriptionActivity, which forwards
 * results, destroy, purchases and loading to the subclass.
 */
package app.billing;

import android.content.Intent;

/**
 * The base class for providing purchasing functionality
 */
public abstract class PurchaseHandler {

    protected final SubscriptionActivity activity;

    PurchaseHandler(SubscriptionActivity activity) {
        this.activity = activity;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onDestroy();

    public abstract void startPurchase(String productId);

    public abstract void loadSubscriptions();
}
