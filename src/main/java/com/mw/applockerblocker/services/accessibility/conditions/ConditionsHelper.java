/*
 * Reads the device state that conditions are checked against: the addresses of paired Bluetooth
 * devices that report as connected, the network id of the connected Wi-Fi, and the activities that
 * show in a launcher. The Bluetooth and Wi-Fi reads catch and log any exception and return an
 * empty list or empty string instead, so callers always get a value.
 */
package com.mw.applockerblocker.services.accessibility.conditions;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConditionsHelper {
    /**
     * Log tag used by every log call in this class.
     */
    private static String Tag = "LockNBlock_ConditionsHelper";

    /**
     * Collects device.getAddress() for each bonded device that isBTDeviceConnected accepts; the
     * list stays empty when there is no adapter, the adapter is off, or any call throws part way
     * through.
     */
    public static List<String> getCurrentBluetooth(Context context) {
        List<String> ret = new ArrayList<>();
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    // Only paired devices are looked at, so a connected device that was never
                    // bonded is not reported.
                    Set<BluetoothDevice> bt = mBluetoothAdapter.getBondedDevices();
                    for (BluetoothDevice device : bt) {
                        if (isBTDeviceConnected(device)) {
                            ret.add(device.getAddress());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i(Tag, e.toString());
        }
        return ret;
    }

    /**
     * Returns WifiInfo.getNetworkId() as text, so id 3 becomes "3"; any exception is logged and
     * falls through to the same return as the not-connected case, including a null NetworkInfo
     * failing on isConnected().
     */
    public static String getCurrentWifi(Context context) {
        try {
            ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiInfo != null) {
                    return String.valueOf(wifiInfo.getNetworkId());
                }
            }
        } catch (Exception e) {
            Log.i(Tag, e.toString());
        }
        return "";
    }

    public static List<ResolveInfo> getInstalledApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = null;
        // MATCH_ALL exists only from API 23 (M) and asks the package manager to skip its usual
        // result filtering; older versions pass no flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resolveInfoList = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
        } else {
            resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        }
        return resolveInfoList;
    }

    // BluetoothDevice.isConnected() is hidden API, so it is called via reflection
    private static boolean isBTDeviceConnected(BluetoothDevice device) {
        try {
            // Looks up a public no-argument isConnected by name; the cast unboxes the returned
            // Boolean, and any failure (no such method, access refused, error while invoking) is
            // logged and treated as not connected.
            Method m = device.getClass().getMethod("isConnected", (Class[]) null);
            return (boolean) m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.i(Tag, e.toString());
            return false;
        }
    }
}
