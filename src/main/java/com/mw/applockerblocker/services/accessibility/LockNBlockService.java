/*
 * Accessibility service that routes window and click events to AccessibilityHelper and keeps the
 * firewall VPN in step with ObservableHelper's on/off requests. onServiceConnected sets up every
 * field, so events are handled only once it has run. A restart is deferred: isNeedRestart sets a
 * flag, the next window-state change stops the VPN, and the TURNED_OFF callback relaunches it
 * because the firewall-running setting is still true. isLaunching blocks a second launch while one
 * is in flight.
 */
package com.mw.applockerblocker.services.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.mw.applockerblocker.geofence.GeofenceManager;
import com.mw.applockerblocker.services.accessibility.Observers.ObservableHelper;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;
import com.mw.applockerblocker.services.vpn.FirewallHelper;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

public class LockNBlockService extends AccessibilityService {
    String Tag = "LockNBlock_Accessibility";
    AccessibilityHelper accessibilityHelper;
    FirewallHelper firewallHelper;
    ObservableHelper observableHelper;
    ManageAppSettings appSettings;
    /**
     * Set by isNeedRestart and consumed on the next window-state change.
     */
    boolean isRestartFirewall = false;
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events with no package cannot be routed and are ignored.
        if (event.getPackageName() == null) return;
        String packageName = event.getPackageName().toString();
        // Packages whose name lacks "com." are never checked.
        if (!packageName.contains("com.")) return;

        // The pending firewall restart runs first, then the helper's unblock clearing, app check
        // and tag check, in that order.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            checkNRestartFirewall();
            accessibilityHelper.checkNClearUnblock(packageName);
            accessibilityHelper.appCheckNBlock(packageName);
            accessibilityHelper.appTagsCheckNBlock(event);


        } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            accessibilityHelper.checkNAddUnblock(packageName);
            accessibilityHelper.appTagsCheckNBlock(event);
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED
                || event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            accessibilityHelper.checkNBlockClick(event);
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
            accessibilityHelper.checkNBlockLongClick(event);
        }
    }
    /**
     * Holds launchVpn's result until the TURNED_ON callback clears it.
     */
    boolean isLaunching = false;
    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        LockNBlockService service = this;
        appSettings = Storage.getManageAppSettings(getApplicationContext());
        ConditionsStateObserver.getInstance(getApplicationContext());
        GeofenceManager.getInstance(getApplicationContext());
        accessibilityHelper = AccessibilityHelper.getInstance();
        firewallHelper = FirewallHelper.getInstance();

        firewallHelper.setVpnStatusListener(new FirewallHelper.VpnStatusListener() {
            @Override
            public void onVpn(int status) {
                // Relaunches only if the setting still says running, which is how a stop from
                // checkNRestartFirewall becomes a restart.
                if(status== FirewallHelper.VpnStatus.TURNED_OFF){
                    if(appSettings.isFirewallRunning().getValue()){
                        firewallHelper.launchVpn(service,firewallHelper.MapToApps(observableHelper.getObservingFirewallApps().getApps()));
                    }
                }else if(status==FirewallHelper.VpnStatus.TURNED_ON){
                    isLaunching=false;
                    // A disable that came while the launch was in flight stops it now.
                    if(!appSettings.isFirewallRunning().getValue()) firewallHelper.stopVpn();
                }

            }
        });

        observableHelper = new ObservableHelper(getApplicationContext(), this, new ObservableHelper.ChangeVpnStatus() {
            @Override
            public void isOn(boolean enable) {
                // A disable request also cancels any pending restart.
                if(!enable){
                    isRestartFirewall=false;
                }
                // isLaunching guards against a second launch before TURNED_ON arrives.
                if (!firewallHelper.isVpnRunning() && enable  &&!isLaunching) {
                    isRestartFirewall = false;
                    appSettings.setIsFirewallRunning(true);
                    isLaunching=firewallHelper.launchVpn(service,firewallHelper.MapToApps(observableHelper.getObservingFirewallApps().getApps()));
                } else if ((firewallHelper.isVpnRunning() || isLaunching) && !enable) {
                    // The setting is cleared before stopping, so the TURNED_OFF callback does not
                    // relaunch.
                    appSettings.setIsFirewallRunning(false);
                    firewallHelper.stopVpn();
                }
            }

            @Override
            public void isNeedRestart() {
                isRestartFirewall = true;
            }
        });

        // The helper gets observableHelper before observing starts.
        accessibilityHelper.onAccessibilityCreated(this, appSettings, observableHelper);

        observableHelper.startObserve();

        if (accessibilityHelper.isOpenedSettings()) {
            accessibilityHelper.goBackToApp(this);
        }


        accessibilityHelper.checkIsPaid();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        accessibilityHelper.onAccessibilityDestroyed();

        observableHelper.endObserve();
        return super.onUnbind(intent);
    }
    /**
     * Clears the flag before stopping, so repeated window events stop the VPN only once.
     */
    private void checkNRestartFirewall() {
        if (isRestartFirewall) {
            Log.i(Tag,"Restart VPN");
            isRestartFirewall = false;
            firewallHelper.stopVpn();
        }
    }
}
