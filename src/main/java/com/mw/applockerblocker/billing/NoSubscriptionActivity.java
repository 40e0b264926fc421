package com.mw.applockerblocker.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

/**
 * Paywall shown when the app is not paid and the trial is not active. The "textType" extra (one of
 * Type) picks the text.
 */
public class NoSubscriptionActivity extends AppCompatActivity {

    public static class Type {
        public static int IS_TRIAL_EXPIRED = 0;
        public static int NO_SUBSCRIPTION = 1;
        public static int IS_SUBSCRIPTION_PENDING = 2;
    }

    boolean isFromSettings = false;
    boolean toSettings = false;
    public AccessibilityHelper accessibilityHelper;
    String Tag = "LockNBlock_BillingActivity";

    @Override
    public void onBackPressed() {

        if (isFromSettings) toSettings = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        isFromSettings = getIntent().getBooleanExtra("isFromSettings", false);

        int textType = getIntent().getIntExtra("textType", Type.NO_SUBSCRIPTION);
        TextView noSubscriptionText = findViewById(R.id.no_subscription_text);
        noSubscriptionText.setText(textType == Type.IS_TRIAL_EXPIRED ? R.string.trial_expired : textType == Type.IS_SUBSCRIPTION_PENDING ? R.string.subscription_pending : R.string.no_subscription);


        accessibilityHelper =  AccessibilityHelper.getInstance();

        MaterialButton subscribeButton = findViewById(R.id.subscribe_button);
        ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessibilityHelper.setInStartMenu(false);
                onBackPressed();
            }
        });

        Activity activity = this;
        ManageAppSettings manager = Storage.getManageAppSettings(getApplication());
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager billingManager = new BillingManager(activity);

                billingManager.connect(new BillingManager.OnResult() {
                    @Override
                    public void onConnected() {
                        billingManager.showSubscribeAlert(activity, new BillingManager.OnPurchaseResult() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onPending() {
                            }

                            @Override
                            public void onPurchased() {
                                manager.setIsPaid(true);
                                onBackPressed();
                            }
                        });
                    }
                });


            }
        });
    }

    @Override
    public void onResume() {
        toSettings = false;
        accessibilityHelper.setInStartMenu(true);
        super.onResume();
    }

    @Override
    public void onStop() {
        if (!toSettings) accessibilityHelper.setInStartMenu(false);
        super.onStop();
    }

}
