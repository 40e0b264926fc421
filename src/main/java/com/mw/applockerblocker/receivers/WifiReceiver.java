/*
 * On any broadcast it receives, asks the shared ConditionsStateObserver to refresh its Wi-Fi
 * state. The intent itself is not read.
 */
package com.mw.applockerblocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;

public class WifiReceiver extends BroadcastReceiver {
    String Tag = "LockNBlock_WifiReceiver";
    public WifiReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConditionsStateObserver conditionsStateObserver = ConditionsStateObserver.getInstance(context.getApplicationContext());
            conditionsStateObserver.refreshWifi();
        }
        catch (Exception e)
        {
            // Failures while getting or refreshing the observer are recorded and logged, not
            // rethrown.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }

    }
}
