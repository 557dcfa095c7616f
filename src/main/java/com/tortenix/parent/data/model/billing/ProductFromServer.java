package com.tortenix.parent.data.model.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tortenix.common.data.model.ResponseWrapper;

/**
 * price and interval arrive as plain strings and are not parsed here.
 */
public class ProductFromServer extends ResponseWrapper.ObjectOrError {
    @JsonProperty("id")
    public long id;
    @JsonProperty("interval")
    public String interval;
    @JsonProperty("price")
    public String price;
    @JsonProperty("store_identifier")
    public String storeIdentifier;
}
