package com.mw.applockerblocker.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

public class BillingActivity extends AppCompatActivity {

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
