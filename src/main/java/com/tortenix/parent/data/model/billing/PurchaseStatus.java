/*
 * Jackson-bound holder for a purchase's product and order ids, filled into public fields by JSON
 * key.
 */
package com.tortenix.parent.data.model.billing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parts of a Play purchase's JSON that the app reads.
 */
public class PurchaseStatus {
    @JsonProperty("productId")
    public String productId;

    @JsonProperty("orderId")
    public String orderId;
}
