package com.tortenix.parent.data.model.billing;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CatalogItemDetails {
    public String productId;
    public String type;
    public String title;
    public String description;
    public String subscriptionPeriod;
    public String price;

    @JsonProperty("price_amount_micros")
    public long priceMillionDecimal;

    @JsonProperty("price_currency_code")
    public String priceCurency;

    public CatalogItemDetails(String productId, String type, String title, String description, String subscriptionPeriod, String price, long priceMillionDecimal, String priceCurency) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.subscriptionPeriod = subscriptionPeriod;
        this.price = price;
        this.priceMillionDecimal = priceMillionDecimal;
        this.priceCurency = priceCurency;
    }

    public static class Period {
        private static final String MONTH = "P1M";
        private static final String YEAR = "P1Y";

        public static boolean isMonth(CatalogItemDetails details) {
            // Throws NullPointerException when subscriptionPeriod is null. The match is exact, so
            // "P12M" does not count as a year.
            return details.subscriptionPeriod.equals(MONTH);
        }

        public static boolean isYear(CatalogItemDetails details) {
            return details.subscriptionPeriod.equals(YEAR);
        }
    }
}
