/*
 * Wraps the Google Play Billing client to sell and check four subscription products. The
 * constructor builds the client and registers a purchase-update handler. Callers then call connect
 * and wait for OnBillingResult.onConnected before using checkPurchased, getSubscriptions or
 * purchase, since all of them go through the same billingClient. Results reach callers in two
 * ways: checkPurchased reports to the listener passed into it, while flows started by purchase
 * report later to the listener set with setOnPurchaseListener. Both paths reduce a purchase list
 * to OK, PENDING or CANCEL through getPurchaseResult, and close nulls the client, so the object
 * cannot be reused afterwards.
 */
package com.mw.applockerblocker.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Billing {

    BillingClient billingClient;
    String Tag = "LockNBlock_Billing";
    private OnBillingResult onBillingListener;

    /**
     * These product ids are both the query list for getSubscriptions and the filter in
     * getPurchaseResult, so a purchase whose SKU is not listed here is ignored.
     */
    private static List<String> subscriptionIds = new ArrayList<String>() {{
        add("month_subscription");
        add("3month_subscription");
        add("6month_subscription");
        add("year_subscription");
    }};

    public Billing(Context context) {
        // The listener is attached at build time, so every launchBillingFlow outcome comes back
        // here; nothing is reported while no purchase listener has been set.
        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull com.android.billingclient.api.BillingResult billingResult, @Nullable List<Purchase> purchases) {
                if (onPurchaseListener != null) {
                    // A user who backs out of the flow gets onCancel rather than onError, the same
                    // callback as having no subscription.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // canceled
                        onPurchaseListener.onCancel();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        // Reached only for an OK response with a non-null list; an OK response
                        // with a null list falls to the final else branch and is reported through
                        // onError.
                        PurchaseCheckResult result = getPurchaseResult(purchases);
                        if (result.getResult() == Result.OK) {
                            // subscribed
                            onPurchaseListener.onPurchased(result.getPurchase().getPurchaseToken());
                        } else if (result.getResult() == Result.PENDING) {
                            // pending
                            onPurchaseListener.onPending();
                        } else {
                            // not subscribed
                            onPurchaseListener.onCancel();
                        }
                    } else {
                        // Every other response code, such as a service or network failure, passes
                        // on the library's debug message.
                        onPurchaseListener.onError(billingResult.getDebugMessage());
                        // Handle any other error codes.
                    }
                }
            }
        }).enablePendingPurchases().build();
    }

    /**
     * Scans in list order and returns on the first PURCHASED known SKU, so a purchased item wins
     * over pending ones anywhere in the list. For example, [pending month, purchased year] gives
     * OK with the year purchase, [pending month] gives PENDING, and an empty list or one with only
     * unknown SKUs gives CANCEL.
     */
    private PurchaseCheckResult getPurchaseResult(List<Purchase> purchases) {
        Log.i(Tag, "checking purchases: " + purchases.size());
        boolean pending = false;
        for (Purchase purchase : purchases) {
            String sku = purchase.getSku();
            if (subscriptionIds.contains(sku)) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    pending = true;
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.i(Tag, "Subscribed");
                    return new PurchaseCheckResult(Result.OK, purchase);
                }
            }
        }
        if (pending) {
            Log.i(Tag, "Pending");
            return new PurchaseCheckResult(Result.PENDING);
        } else {
            Log.i(Tag, "Cancel");
            return new PurchaseCheckResult(Result.CANCEL);
        }

    }

    /**
     * Returns true as soon as any purchase has a listed SKU, whatever its purchase state.
     */
    private static boolean isPurchased(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            String sku = purchase.getSku();
            if (subscriptionIds.contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Already acknowledged purchases are skipped, so repeated calls from checkPurchased do not
     * send them again; the response callback does nothing.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull com.android.billingclient.api.BillingResult billingResult) {

                }
            });
        }
    }

    public void acknowledgePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            acknowledgePurchase(purchase);
        }
    }

    /**
     * Queries the client's subscription purchases synchronously. On OK, every purchase in the list
     * is passed to acknowledgement, not only the one chosen, before onPurchased receives the
     * chosen purchase's token.
     */
    public void checkPurchased(Billing.OnPurchaseResult onPurchaseResult) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchasesResult.getPurchasesList() != null) {
                PurchaseCheckResult purchaseCheckResult = getPurchaseResult(purchasesResult.getPurchasesList());
                if (purchaseCheckResult.getResult() == Result.OK) {
                    acknowledgePurchases(purchasesResult.getPurchasesList());
                    onPurchaseResult.onPurchased(purchaseCheckResult.getPurchase().getPurchaseToken());
                } else if (purchaseCheckResult.getResult() == Result.PENDING) {
                    onPurchaseResult.onPending();
                } else {
                    onPurchaseResult.onCancel();
                }
            } else {
                // A null purchase list is reported as not subscribed rather than as an error.
                onPurchaseResult.onCancel();
            }
        } else {
            // Handle any other error codes.
            onPurchaseResult.onError("Error code: " + purchasesResult.getResponseCode());
        }
    }


    public void close() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * The setup result arrives asynchronously, so query and purchase calls should wait for
     * onConnected. Without a billing listener, both success and failure go unreported.
     */
    public void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (onBillingListener != null) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onBillingListener.onConnected();
                    } else {
                        Log.i(Tag, "Billing Error: " + billingResult.getResponseCode());
                        onBillingListener.onError(billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Results always arrive through onResult. An error or an empty detail list yields an empty
     * list, so callers cannot tell a failure from having no products.
     */
    public void getSubscriptions(OnSubscriptionReceive subscriptionInstance) {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(subscriptionIds).setType(BillingClient.SkuType.SUBS);


        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            com.android.billingclient.api.BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        List<Subscription> toList = new ArrayList<>();

                        // Purchases are queried inside the callback so that the subscription the
                        // user already owns can be marked in the same result.
                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);


                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList.size() != 0) {

                            String purchaseSku = "";
                            // Only the first purchase in the list decides which subscription is
                            // marked current.
                            if (purchasesResult.getPurchasesList().size() > 0) {
                                purchaseSku = purchasesResult.getPurchasesList().get(0).getSku();
                            }

                            for (SkuDetails skuDetails : skuDetailsList) {
                                Subscription subscription = new Subscription(skuDetails);
                                // For example, if that first purchase has the SKU
                                // year_subscription, only the Subscription built from that detail
                                // gets setCurrent(true).
                                if (skuDetails.getSku().equals(purchaseSku)) {
                                    subscription.setCurrent(true);
                                }
                                toList.add(subscription);
                            }
                            subscriptionInstance.onResult(toList);
                        } else {
                            // Handle any other error codes.
                            subscriptionInstance.onResult(toList);
                        }
                    }
                });
    }

    /**
     * Opens the Play purchase screen; the outcome is not returned here but arrives later in
     * onPurchasesUpdated.
     */
    public void purchase(Activity activity, Subscription subscription) {

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(subscription.getSkuDetails())
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * For switching plans: setOldSku links the new purchase to the existing one through its id and
     * purchase token, so Play treats it as a replacement of that subscription.
     */
    public void purchase(Activity activity, Subscription subscription, Subscription oldSubscription, String oldPurchaseToken) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(subscription.getSkuDetails()).setOldSku(oldSubscription.getId(), oldPurchaseToken)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void setOnBillingListener(Billing.OnBillingResult listenerOnBillingResult) {
        onBillingListener = listenerOnBillingResult;
    }


    public interface OnBillingResult {
        void onConnected();

        void onError(String error);
    }

    public interface OnSubscriptionReceive {
        void onResult(List<Subscription> subscriptions);
    }


    /**
     * Pairs a Result code with the purchase that produced OK. The purchase is null for PENDING and
     * CANCEL, so getPurchase should be read only after checking for OK.
     */
    public static class PurchaseCheckResult {
        int result;
        Purchase purchase;

        PurchaseCheckResult(int result) {
            this.result = result;
        }

        PurchaseCheckResult(int result, Purchase purchase) {
            this.result = result;
            this.purchase = purchase;
        }

        public Purchase getPurchase() {
            return purchase;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * Codes stored in PurchaseCheckResult; getPurchaseResult yields only OK, PENDING or CANCEL.
     */
    public static class Result {
        public static int OK = 0;
        public static int CANCEL = 1;
        public static int ERROR = 2;
        public static int PENDING = 3;
    }

    /**
     * Used both by checkPurchased, through its argument, and by onPurchasesUpdated, through
     * onPurchaseListener.
     */
    public interface OnPurchaseResult {
        void onCancel();

        void onPending();

        void onPurchased(String purchaseToken);

        void onError(String error);
    }

    /**
     * Receives the asynchronous outcome of flows started by purchase. It must be set before a flow
     * is launched, or that flow's result is dropped.
     */
    private OnPurchaseResult onPurchaseListener;

    public void setOnPurchaseListener(Billing.OnPurchaseResult listenerOnPurchaseResult) {
        onPurchaseListener = listenerOnPurchaseResult;
    }
}
