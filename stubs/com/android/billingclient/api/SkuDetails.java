// Part of the Play Billing stand-in (see BillingClient): a subscription id with no price or period,
// since no store answers here.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }

    public String getSubscriptionPeriod() {
        return "";
    }
}
