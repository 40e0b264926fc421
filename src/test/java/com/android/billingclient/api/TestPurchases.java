package com.android.billingclient.api;

/**
 * Test-side access to the billing stand-in's seam: the purchases queryPurchases reports.
 */
public final class TestPurchases {
    private TestPurchases() {
    }

    /**
     * Replaces the reported purchases with one of this sku and state (Purchase.PurchaseState), or
     * with none when sku is null.
     */
    public static void set(String sku, int state) {
        BillingClient.purchasesForTests.clear();
        if (sku != null) BillingClient.purchasesForTests.add(new Purchase(sku, state, "token-" + sku));
    }
}
