/*
 * Fills BillingManager's two static product ids from the server's product list. When both ids are
 * already non-empty, it reports success without a request. Otherwise it fetches the list and
 * stores the quarterly id as subscriptionProductId and the annual id as inAppProductId.
 */
package app.remote.requests;

import android.text.TextUtils;

import app.core.ApiServiceHolder;
import app.core.BillingManager;

import com.tortenix.common.data.model.ResponseWrapper;
import com.tortenix.parent.data.model.billing.ProductFromServer;

import api.ApiCallback;
import app.logging.AppLogger;

public class SubscriptionProductLoader {
	private Callback2 callback;

	public SubscriptionProductLoader ( Callback2 callback) {
		this.callback = callback;
	}

	/**
	 * Returns the matching identifier itself, so the result is either that fixed string or null
	 * when no product matches.
	 */
	private String findQuarterlyProductId(ResponseWrapper<ProductFromServer> devices) {
		for(ProductFromServer device: devices) {
			if("quarterly_subscription_free_trial".equals(device.storeIdentifier))
				return device.storeIdentifier;
		}
		return null;
	}

	private String findAnnualProductId(ResponseWrapper<ProductFromServer> devices) {
		for(ProductFromServer device: devices) {
			if("annual_subscription_free_trial".equals(device.storeIdentifier))
				return device.storeIdentifier;
		}
		return null;
	}

	public void loadSubscriptionProducts() {
		// Both ids must be non-empty to skip the request; if either is null or empty, the list is
		// fetched again and both ids are overwritten.
		if(!TextUtils.isEmpty(BillingManager.subscriptionProductId) && !TextUtils.isEmpty(BillingManager.inAppProductId))
			callback.onSuccess(); //we have products and don't need to retrieve them again
		else
			ApiServiceHolder.getService()
				.getAndroidProducts()
				.enqueue(new ApiCallback<ProductFromServer>() {
					@Override
					public void onFailure(String message) {
						AppLogger.error("Retrieving subscription product from server failed with message %s", message);
						callback.onFailure(message);
					}

					@Override
					public void onSuccess(ResponseWrapper<ProductFromServer> body) {
						AppLogger.error("Successful retrieval of subscription product from server");
						// A product that isn't in the list stores null, so the next call fetches
						// again; onSuccess still runs either way.
						BillingManager.subscriptionProductId = findQuarterlyProductId(body);
						BillingManager.inAppProductId = findAnnualProductId(body);
						callback.onSuccess();
					}
				});
	}
}
