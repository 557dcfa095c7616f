package com.tortenix.parent.data.model.billing;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionForServer {
    @JsonProperty("iap_json")
    public String iapJson;

    @JsonProperty("iap_signature")
    public String iapSignature;

    /**
     * Sends the purchase status string and its signature unchanged.
     */
    public SubscriptionForServer(String signedRequest, String signature) {
        this.iapJson = signedRequest;
        this.iapSignature = signature;
    }

    /**
     * Lets Jackson create instances when reading JSON.
     */
    public SubscriptionForServer() {
    }

    /**
     * Null fields in the subscription pass through as null.
     */
    public static SubscriptionForServer from(Subscription subscription) {
        return new SubscriptionForServer(subscription.purchaseStatusString, subscription.purchaseStatusSignature);
    }
}
