package com.mw.applockerblocker.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.billing.classes.PeriodsDescription;

import java.util.List;

/**
 * Billing with the callbacks the screens use. Billing errors are only logged, so they never
 * change the paid state.
 */
public class BillingManager {
    String Tag = "LockNBlock_BillingManager";
    private Billing billing;

    public BillingManager(Context context) {
        billing = new Billing(context);
    }

    public void connect(OnResult onResult) {
        billing.setOnBillingListener(new Billing.OnBillingResult() {
            @Override
            public void onConnected() {
                onResult.onConnected();
            }

            @Override
            public void onError(String error) {
                Log.i(Tag, "Connect error: " + error);
            }
        });
        billing.connect();
    }

    /**
     * Goes through Billing.checkPurchased, which also acknowledges a completed purchase.
     */
    public void isPurchased(IsPurchaseResult isPurchaseResult) {
        billing.checkPurchased(new Billing.OnPurchaseResult() {
            @Override
            public void onCancel() {
                isPurchaseResult.notFound();
            }

            @Override
            public void onPending() {
                isPurchaseResult.isPending();
            }

            @Override
            public void onPurchased(String purchaseToken) {
                isPurchaseResult.isPurchased();
            }

            @Override
            public void onError(String error) {
                Log.i(Tag, "Check error: " + error);
            }
        });
    }

    /**
     * Lists the subscriptions with their price and period (the id when the period is unknown) and
     * buys the chosen one. When the user already has another one, the purchase replaces it
     * (change plan).
     */
    public void showSubscribeAlert(Activity activity, OnPurchaseResult onPurchaseResult) {
        billing.setOnPurchaseListener(new Billing.OnPurchaseResult() {
            @Override
            public void onCancel() {
                onPurchaseResult.onCancel();
            }

            @Override
            public void onPending() {
                onPurchaseResult.onPending();
            }

            @Override
            public void onPurchased(String purchaseToken) {
                onPurchaseResult.onPurchased();
            }

            @Override
            public void onError(String error) {
                Log.i(Tag, "Purchase error: " + error);
                onPurchaseResult.onCancel();
            }
        });

        billing.getSubscriptions(new Billing.OnSubscriptionReceive() {
            @Override
            public void onResult(List<Subscription> subscriptions) {
                PeriodsDescription periodsDescription = new PeriodsDescription(activity);
                String[] labels = new String[subscriptions.size()];
                for (int i = 0; i < labels.length; i++) {
                    SkuDetails skuDetails = subscriptions.get(i).getSkuDetails();
                    PeriodsDescription.Period period = periodsDescription.getPeriodDescription(skuDetails.getSubscriptionPeriod());
                    labels[i] = period != null ? skuDetails.getPrice() + period.getDescription() : subscriptions.get(i).getId();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.upgrade)
                                .setItems(labels, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        purchase(activity, subscriptions, subscriptions.get(which));
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onPurchaseResult.onCancel();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        onPurchaseResult.onCancel();
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Billing.getSubscriptions marks as current the SKU of the first purchase, so its token is the
     * one replaced.
     */
    private void purchase(Activity activity, List<Subscription> subscriptions, Subscription subscription) {
        for (Subscription current : subscriptions) {
            if (current.isCurrent() && current != subscription) {
                String oldPurchaseToken = billing.billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().get(0).getPurchaseToken();
                billing.purchase(activity, subscription, current, oldPurchaseToken);
                return;
            }
        }
        billing.purchase(activity, subscription);
    }

    public interface OnResult {
        void onConnected();
    }

    public interface IsPurchaseResult {
        void isPending();

        void isPurchased();

        void notFound();
    }

    public interface OnPurchaseResult {
        void onCancel();

        void onPending();

        void onPurchased();
    }
}
