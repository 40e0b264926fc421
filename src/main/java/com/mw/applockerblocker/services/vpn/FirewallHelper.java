package com.mw.applockerblocker.services.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import java.util.ArrayList;
import java.util.Map;

/**
 * Starts and stops FirewallVpnService, which takes the listed apps' traffic and forwards none,
 * and reports its state to the listener.
 */
public class FirewallHelper {
    private static final FirewallHelper instance = new FirewallHelper();
    /**
     * Singleton getInstance
     */
    public static FirewallHelper getInstance() {
        return instance;
    }

    public static final int VPN_REQUEST_CODE = 2;

    private VpnStatusListener vpnStatusListener;
    // Set by the service while its tunnel is up
    FirewallVpnService vpnService;

    private FirewallHelper() {

    }

    /**
     * Packages of the managed apps (non-zero mode)
     */
    public ArrayList<String> MapToApps(Map<String, Integer> apps) {
        ArrayList<String> output = new ArrayList<>();
        for (Map.Entry<String, Integer> app : apps.entrySet()) {
            if (app.getValue() != null && app.getValue() != 0) output.add(app.getKey());
        }
        return output;
    }

    /**
     * Returns the system consent intent, or null when the VPN is already allowed
     */
    public Intent prepareVpn(Activity activity) {
        return VpnService.prepare(activity);
    }

    /**
     * Starts the tunnel for the apps and tells whether it did. Without the user's consent nothing
     * starts and nothing is reported.
     */
    public boolean launchVpn(Context context, ArrayList<String> apps) {
        if (VpnService.prepare(context) != null) return false;
        Intent intent = new Intent(context, FirewallVpnService.class);
        intent.putStringArrayListExtra(FirewallVpnService.EXTRA_APPS, apps);
        context.startService(intent);
        return true;
    }

    public void stopVpn() {
        if (vpnService != null) vpnService.stopTunnel();
    }

    public boolean isVpnRunning() {
        return vpnService != null;
    }

    public void setVpnStatusListener(VpnStatusListener vpnStatusListener) {
        this.vpnStatusListener = vpnStatusListener;
    }

    void reportStatus(int status) {
        if (vpnStatusListener != null) vpnStatusListener.onVpn(status);
    }

    public interface VpnStatusListener {
        void onVpn(int status);
    }

    public static class VpnStatus {
        public static final int TURNED_OFF = 0;
        public static final int TURNED_ON = 1;
    }
}
