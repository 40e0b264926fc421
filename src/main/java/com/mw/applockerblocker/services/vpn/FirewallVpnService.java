package com.mw.applockerblocker.services.vpn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.ArrayList;

/**
 * A tunnel that takes all traffic of the given apps and forwards none of it, so they lose network.
 */
public class FirewallVpnService extends VpnService {
    static final String EXTRA_APPS = "apps";
    String Tag = "LockNBlock_FirewallVpn";
    private ParcelFileDescriptor vpnInterface;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<String> apps = intent == null ? null : intent.getStringArrayListExtra(EXTRA_APPS);
        closeTunnel();
        try {
            Builder builder = new Builder();
            builder.addAddress("10.111.222.1", 32);
            builder.addRoute("0.0.0.0", 0);
            int allowed = 0;
            if (apps != null) {
                for (String pkg : apps) {
                    try {
                        builder.addAllowedApplication(pkg);
                        allowed++;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.i(Tag, e.toString());
                    }
                }
            }
            // With no allowed app the tunnel would take every app's traffic, so none is made.
            if (allowed > 0) vpnInterface = builder.establish();
        } catch (Exception e) {
            Log.i(Tag, e.toString());
        }
        // A failed launch reports nothing; TURNED_OFF would relaunch it.
        if (vpnInterface == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        FirewallHelper.getInstance().vpnService = this;
        FirewallHelper.getInstance().reportStatus(FirewallHelper.VpnStatus.TURNED_ON);
        return START_NOT_STICKY;
    }

    /**
     * Closes the tunnel and reports TURNED_OFF when one was up
     */
    void stopTunnel() {
        boolean wasRunning = closeTunnel();
        stopSelf();
        if (wasRunning) FirewallHelper.getInstance().reportStatus(FirewallHelper.VpnStatus.TURNED_OFF);
    }

    private boolean closeTunnel() {
        if (FirewallHelper.getInstance().vpnService == this) FirewallHelper.getInstance().vpnService = null;
        if (vpnInterface == null) return false;
        try {
            vpnInterface.close();
        } catch (Exception e) {
            Log.i(Tag, e.toString());
        }
        vpnInterface = null;
        return true;
    }

    @Override
    public void onRevoke() {
        stopTunnel();
    }

    @Override
    public void onDestroy() {
        if (closeTunnel()) FirewallHelper.getInstance().reportStatus(FirewallHelper.VpnStatus.TURNED_OFF);
        super.onDestroy();
    }
}
