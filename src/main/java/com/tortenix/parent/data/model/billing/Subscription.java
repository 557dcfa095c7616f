package com.tortenix.parent.data.model.billing;

public class Subscription {
    public CatalogItemDetails itemDetails;

    public PurchaseStatus purchaseStatus;
    public String purchaseStatusSignature;
    public String purchaseStatusString;

    public String error;
    public Object errorDetails;

    /**
     * Stays false until a purchase status is loaded. itemDetails stays null after the no-argument
     * constructor.
     */
    public boolean purchaseStatusLoaded;

    public Subscription() {
        error = null;
        errorDetails = null;
        purchaseStatusLoaded = false;
    }

    public Subscription(CatalogItemDetails itemDetails) {
        this();
        this.itemDetails = itemDetails;
    }
}
