// Part of the Play Billing stand-in (see BillingClient): a purchase. Only test code in this
// package creates one (package-private constructor); main code never gets one.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds the id, state and token it is given; unlike Play Billing, isAcknowledged always answers
 * false, even after acknowledgePurchase.
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;

    Purchase(String sku, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
