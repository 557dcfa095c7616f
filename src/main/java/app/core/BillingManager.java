/*
 * Bridges the Android billing client and the app's two Subscription objects. The constructor
 * builds the client and starts an asynchronous connection. Once setup succeeds, product details
 * for subscriptionProductId and inAppProductId are loaded into the matching Subscription.
 * purchaseSubscription looks up a product and launches the store's purchase screen. Results come
 * back either through the client's purchase listener or through handleActivityResult, are parsed
 * into PurchaseStatus, and are stored on the Subscription whose product id matches. Errors, detail
 * loads and purchases all funnel through scheduleNotify, which folds bursts of changes into a
 * single main-thread callback to the registered listeners.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tortenix.parent.TorteNixApplication;
import com.tortenix.parent.data.model.billing.CatalogItemDetails;
import com.tortenix.parent.data.model.billing.PurchaseStatus;
import com.tortenix.parent.data.model.billing.Subscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.logging.AppLogger;

public class BillingManager {
  /**
   * Static and read when setup finishes and when purchases arrive. handlePurchaseResponse calls
   * equals on it, so it must be assigned before any purchase is parsed.
   */
  public static String subscriptionProductId;

  /**
   * Second product id. Purchases and details matching it are stored in secondarySubscription.
   */
  public static String inAppProductId;


  /**
   * Extra keys read from a purchase result Intent in handleActivityResult.
   */
  private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
  private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
  /**
   * Request code that handleActivityResult matches. Results with any other code are logged and
   * otherwise ignored.
   */
  private static final int RC_INAPP_PURCHASE = 17396;

  /**
   * Configured in the constructor to skip unknown JSON properties, so extra fields in purchase
   * data do not fail parsing.
   */
  ObjectMapper mapper;
  Subscription primarySubscription = new Subscription();
  Subscription secondarySubscription = new Subscription();
  /**
   * A HashSet, so adding the same listener twice keeps one entry, and the notification order is
   * unspecified.
   */
  private Set<PurchaseListener> listeners = new HashSet<>();
  private BillingClient billingClient;

  public interface PurchaseListener {
    void onPurchasesUpdated(Subscription subscription, Subscription secondarySubscription);
  }

  public BillingManager() {
    mapper = new ObjectMapper();
    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    // The billing flow's result: each purchase is handled like the purchase data of a result intent.
    PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
      // A successful result whose purchase list is null falls through both branches and is
      // ignored.
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        for (Purchase purchase : purchases) {
          handlePurchaseResponse(purchase.getOriginalJson(), purchase.getSignature());
        }
      } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
        setError(billingResult.getDebugMessage(), "The purchase failed with response code " + billingResult.getResponseCode());
      }
    };

    billingClient = BillingClient.newBuilder(TorteNixApplication.instance)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build();
    // startConnection returns at once. Product details are only loaded later, from
    // onBillingSetupFinished.
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
      }

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          loadProductDetails();
        } else {
          setError(billingResult.getDebugMessage(), "Google Play billing is unavailable (response code " + billingResult.getResponseCode() + ")");
        }
      }
    });
  }

  /**
   * With a null bundle only the header is logged. Each value is written as JSON, and a value that
   * cannot be serialized is logged as an error without stopping the loop.
   */
  private void logBundle(Bundle bundle, String header) {
    AppLogger.log("SUBSCRIPTION: %s", header);
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        try {
          AppLogger.log("SUBSCRIPTION: [BUNDLE] %s = %s", key, mapper.writeValueAsString(bundle.get(key)));
        } catch (JsonProcessingException e) {
          e.printStackTrace();
          AppLogger.logError(e, "SUBSCRIPTION: [BUNDLE] Error");
        }
      }
    }

  }

  /**
   * Runs on the main thread via dispatchRunnable. Each listener is called with
   * secondarySubscription as the first argument and primarySubscription as the second.
   */
  private void notifyListeners() {
    for (PurchaseListener listener : listeners) {
      listener.onPurchasesUpdated(secondarySubscription, primarySubscription);
    }
    // Cleared after dispatch, so the next change posts a fresh runnable instead of being
    // swallowed.
    dispatchPending = false;
  }

  /**
   * Builds one query entry per id, all with the same product type. The listener is invoked
   * asynchronously with whatever details the store returns.
   */
  private void queryProductDetails(String type, List<String> productIds, ProductDetailsResponseListener listener) {
    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
    for (String productId : productIds) {
      products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build());
    }
    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
  }

  /**
   * Fills both subscriptions with their store details (the price after any trial), so the screens
   * can show the plans.
   */
  private void loadProductDetails() {
    queryProductDetails(BillingClient.ProductType.SUBS, Arrays.asList(subscriptionProductId, inAppProductId), (billingResult, details) -> {
      if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        setError(billingResult.getDebugMessage(), "Failed to load the subscriptions from billing service");
        return;
      }
      for (ProductDetails product : details) {
        // Uses the first offer and its last pricing phase. For example, with phases [free trial,
        // 4.99 per P1M], the last phase gives 4.99 monthly, which is the recurring price after the
        // trial.
        List<ProductDetails.PricingPhase> phases = product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        ProductDetails.PricingPhase price = phases.get(phases.size() - 1);
        CatalogItemDetails item = new CatalogItemDetails(product.getProductId(), product.getProductType(), product.getTitle(),
            product.getDescription(), price.getBillingPeriod(), price.getFormattedPrice(), price.getPriceAmountMicros(), price.getPriceCurrencyCode());
        (product.getProductId().equals(subscriptionProductId) ? primarySubscription : secondarySubscription).itemDetails = item;
      }
      scheduleNotify();
    });
  }

  /**
   * An OK response with an empty detail list is treated as a failure, because details.get(0) below
   * would otherwise have nothing to read.
   */
  private void launchInAppPurchaseFlow(Activity activity, String type, String productId) {
    queryProductDetails(type, Collections.singletonList(productId), (billingResult, details) -> {
      if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
        setError(billingResult.getDebugMessage(), "Failed to start the purchase, as response code was " + billingResult.getResponseCode());
        return;
      }
      BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0));
      // Only subscription products carry offer details. The first offer's token is attached so the
      // store knows which plan to buy.
      if (details.get(0).getSubscriptionOfferDetails() != null) {
        product.setOfferToken(details.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
      }
      // A successful launch only opens the purchase screen. The outcome arrives later in the
      // PurchasesUpdatedListener from the constructor.
      BillingResult launched = billingClient.launchBillingFlow(activity,
          BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(product.build())).build());
      if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        setError(launched.getDebugMessage(), "Failed to start the purchase, as response code was " + launched.getResponseCode());
      }
    });
  }

  private void launchSubscriptionFlow(Activity activity, String productId) {
    launchInAppPurchaseFlow(activity, "subs", productId);
  }

  /**
   * Errors are recorded only on secondarySubscription and stay there until something else
   * overwrites them.
   */
  private void setError(Object details, String message) {
    secondarySubscription.error = message;
    secondarySubscription.errorDetails = details;
    logBundle(null, "Updating listeners because of errors.");
    scheduleNotify();
  }

  private void handleError(Throwable throwable, String message) {
    AppLogger.logError(throwable, message);
    setError(throwable, message);
  }

  /**
   * Guards scheduleNotify. While true, further changes are folded into the dispatch already
   * posted.
   */
  private boolean dispatchPending = false;
  /**
   * Synchronized because billing callbacks may arrive on other threads. For example, three
   * setError calls before the main looper runs produce one post, and listeners see the state left
   * by the last call.
   */
  private synchronized void scheduleNotify() {
    if(dispatchPending)
      return;
    dispatchPending = true;
    new Handler(Looper.getMainLooper()).post(dispatchRunnable);
  }

  private Runnable dispatchRunnable = () -> notifyListeners();

  /**
   * Stores the raw JSON and its signature together with the parsed status, so the exact data the
   * store returned is kept. A product id that matches neither configured id changes no
   * Subscription.
   */
  private void handlePurchaseResponse(String data, String signature) {
    try {
      PurchaseStatus purchaseStatus = mapper.readValue(data, PurchaseStatus.class);
      if (subscriptionProductId.equals(purchaseStatus.productId)) {
        primarySubscription.purchaseStatus = purchaseStatus;
        primarySubscription.purchaseStatusString = data;
        primarySubscription.purchaseStatusSignature = signature;
        primarySubscription.purchaseStatusLoaded = true;
      } else if (inAppProductId.equals(purchaseStatus.productId)) {
        secondarySubscription.purchaseStatus = purchaseStatus;
        secondarySubscription.purchaseStatusString = data;
        secondarySubscription.purchaseStatusSignature = signature;
        secondarySubscription.purchaseStatusLoaded = true;
      }
      if(primarySubscription != null && secondarySubscription != null){
        logBundle(null, "Updating listeners because of match in purchased items");
        scheduleNotify();
      }
    } catch (IOException e) {
      // A parse failure is logged and reported to the listeners as an error on
      // secondarySubscription.
      handleError(e, "Failed to decode the purchase response from billing service");
    }

  }

  public void onAttach(Context context) {
  }

  public void onDetach(Context context) {
  }

  /**
   * Intents without data are dropped before logging. Only RC_INAPP_PURCHASE is handled.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (data == null) {
      return;
    }
    logBundle(data.getExtras(), "onActivityResult " + requestCode + " with " + resultCode);

    switch (requestCode) {
      case RC_INAPP_PURCHASE:
        if (resultCode == Activity.RESULT_OK) {
          // The default is -1 when the extra is absent, so a missing code takes the error branch.
          // Only 0 counts as success.
          int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
          if (responseCode == 0) {
            String purchaseData = data.getStringExtra(BillingManager.INAPP_PURCHASE_DATA);
            String purchaseDataSignature = data.getStringExtra(BillingManager.INAPP_DATA_SIGNATURE);
            handlePurchaseResponse(purchaseData, purchaseDataSignature);
          } else {
            AppLogger.logFailure("Failed to get purchase result from billing service, as response code was %d", resultCode);
            setError(data, "Failed to get purchase result from billing service, as response code was " + resultCode);
          }
        } else if (resultCode != Activity.RESULT_CANCELED) {
          AppLogger.logFailure("Failed to get purchase result from billing service, as response code was %d", resultCode);
          setError(data, "Failed to get purchase result from billing service, as response code was " + resultCode);
        }

        break;
    }

  }

  /**
   * Always launches as a subscription, whatever product id is passed.
   */
  public void purchaseSubscription(Activity activity, String itemId) {
    launchSubscriptionFlow(activity, itemId);
  }

  public void addPurchaseListener(PurchaseListener listener) {
    listeners.add(listener);
  }

  public void removePurchaseListener(PurchaseListener listener) {
    listeners.remove(listener);
  }

}
