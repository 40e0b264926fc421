package com.mw.applockerblocker.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * One subscription offered by billing. current marks the one the user already has.
 */
public class Subscription {
    private SkuDetails skuDetails;
    private boolean current = false;

    public Subscription(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getId() {
        return skuDetails.getSku();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
