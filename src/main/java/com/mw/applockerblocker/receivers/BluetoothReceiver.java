package com.mw.applockerblocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;

public class BluetoothReceiver extends BroadcastReceiver {
    String Tag = "LockNBlock_BluetoothReceiver";
    public BluetoothReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every connect or disconnect broadcast triggers a full Bluetooth refresh.
        try {
            ConditionsStateObserver conditionsStateObserver = ConditionsStateObserver.getInstance(context.getApplicationContext());
            conditionsStateObserver.refreshBluetooth();
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }

    }
}
