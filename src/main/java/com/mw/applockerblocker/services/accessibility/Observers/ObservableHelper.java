/*
 * Owns every observer the accessibility service consults: three ObserveApps (apps, firewall,
 * notifications), four ObserveNewApps, one ObserveUninstallApps and one ObserveKeywords, each
 * built from Storage managers for the given context. The constructor only wires them together, and
 * nothing is observed until startObserve runs. startObserve queries launcher activities once and
 * hands that same list to the four list observers, and endObserve stops all nine. The firewall
 * ObserveApps reports VPN state changes, which are relayed to the caller's ChangeVpnStatus.
 * refreshApps re-runs the installed-package pruning with one package excluded.
 */
package com.mw.applockerblocker.services.accessibility.Observers;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.mw.applockerblocker.storage.Storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObservableHelper {
    /**
     * Supplies the PackageManager for getInstalledApps; the observers themselves get the
     * constructor's context instead.
     */
    AccessibilityService service;
    ObserveApps observeApps;
    ObserveApps observeFirewallApps;
    ObserveApps observeNotificationsApps;
    ObserveNewApps observeNewApps;
    ObserveNewApps observeNewFirewallApps;
    ObserveNewApps observeNewNotificationsApps;
    ObserveNewApps observeNewUninstallApps;
    ObserveKeywords observeKeywords;
    ObserveUninstallApps observeUninstallApps;

    String Tag = "LockNBlock_ObservableHelper";

    public ObservableHelper(Context context, AccessibilityService service, ObservableHelper.ChangeVpnStatus changedVpnStatus) {
        this.service = service;
        observeApps = new ObserveApps(Storage.getManageApps(context), Storage.getManageAppsConditions(context), context);
        // Each ObserveNewApps receives its own storage, the conditions getter of its category and
        // the main list getter of the same category, so it pairs with one list observer: apps,
        // uninstall, firewall or notifications.
        observeNewApps = new ObserveNewApps(Storage.getManageNewApps(context), Storage.getManageAppsConditions(context), Storage.getManageApps(context));
        observeUninstallApps = new ObserveUninstallApps(Storage.getManageUninstallApps(context), Storage.getManageAppSettings(context), Storage.getManageUninstallConditions(context), context);
        observeNewUninstallApps = new ObserveNewApps(Storage.getManageNewUninstallApps(context), Storage.getManageUninstallConditions(context), Storage.getManageUninstallApps(context));
        observeFirewallApps = new ObserveApps(Storage.getManageFirewallApps(context), Storage.getManageFirewallConditions(context), context);
        observeNotificationsApps = new ObserveApps(Storage.getManageAppsNotifications(context), Storage.getManageNotificationsConditions(context), context);
        observeNewNotificationsApps = new ObserveNewApps(Storage.getManageNewAppsNotifications(context), Storage.getManageNotificationsConditions(context), Storage.getManageAppsNotifications(context));
        // The listener is attached here, before startObserve, so the first map delivered to the
        // firewall observer already reaches the caller; the null checks let a caller pass null for
        // changedVpnStatus and still build the helper.
        observeFirewallApps.setChangeVpnStatus(new ObserveApps.ChangeVpnStatus() {
            @Override
            public void isNeedRestart() {
                if (changedVpnStatus != null) changedVpnStatus.isNeedRestart();
            }

            @Override
            public void isOn(boolean status) {
                if (changedVpnStatus != null) changedVpnStatus.isOn(status);
            }
        });
        observeNewFirewallApps = new ObserveNewApps(Storage.getManageNewFirewallApps(context), Storage.getManageFirewallConditions(context), Storage.getManageFirewallApps(context));
        observeKeywords = new ObserveKeywords(Storage.getManageKeywords(context), Storage.getManageKeywordsConditions(context));
    }

    /**
     * Stops all nine observers; ObserveApps and ObserveKeywords skip the removal when their
     * startObserve never ran.
     */
    public void endObserve() {
        observeApps.stopObserve();
        observeNewApps.stopObserve();
        observeUninstallApps.stopObserve();
        observeNewUninstallApps.stopObserve();
        observeFirewallApps.stopObserve();
        observeNewFirewallApps.stopObserve();
        observeKeywords.stopObserve();
        observeNotificationsApps.stopObserve();
        observeNewNotificationsApps.stopObserve();
    }

    /**
     * Lists activities answering ACTION_MAIN with CATEGORY_LAUNCHER, so a package appears once per
     * launcher activity and a package without one is absent, which the ObserveApps pruning then
     * treats as not installed. MATCH_ALL only exists from API 23 (M), so older versions pass 0.
     */
    public List<ResolveInfo> getInstalledApps() {
        PackageManager packageManager = service.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? packageManager.queryIntentActivities(intent, 0) : packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
    }

    public ObserveApps getObservingApps() {
        return observeApps;
    }

    public ObserveApps getObservingFirewallApps() {
        return observeFirewallApps;
    }

    public ObserveKeywords getObservingKeywords() {
        return observeKeywords;
    }

    public ObserveNewApps getObservingNewApps() {
        return observeNewApps;
    }

    public ObserveNewApps getObservingNewFirewallApps() {
        return observeNewFirewallApps;
    }

    public ObserveNewApps getObservingNewNotificationsApps() {
        return observeNewNotificationsApps;
    }

    public ObserveNewApps getObservingNewUninstallApps() {
        return observeNewUninstallApps;
    }

    public ObserveApps getObservingNotificationsApps() {
        return observeNotificationsApps;
    }

    public ObserveUninstallApps getObservingUninstallApps() {
        return observeUninstallApps;
    }

    /**
     * A stored entry for the package equal to removedPackage is treated as not installed and is
     * pruned below. The same filtered list is shared by the four list observers.
     */
    public void refreshApps(String removedPackage) {
        List<ResolveInfo> installedPackages = getInstalledApps();
        List<ResolveInfo> packages = new ArrayList<>();
        Iterator<ResolveInfo> it = installedPackages.iterator();
        while (it.hasNext()) {
            ResolveInfo installedPackage = it.next();
            // equals with a null removedPackage is false, so null keeps every launcher entry.
            if (!installedPackage.activityInfo.packageName.equals(removedPackage)) {
                packages.add(installedPackage);
            }
        }
        // Example: with launcher entries for packages a and b and removedPackage "b", only a's
        // entry is passed on, so the three ObserveApps drop b from their managed maps and from
        // every condition's tags; the new-app and keyword observers are not refreshed here.
        observeApps.refreshApps(packages);
        observeUninstallApps.refreshApps(packages);
        observeFirewallApps.refreshApps(packages);
        observeNotificationsApps.refreshApps(packages);
    }

    /**
     * Must run on the main thread, since the observers register through LiveData.observeForever.
     * Each ObserveApps prunes against this one list only once, on its first delivered map, so
     * later install changes need refreshApps. Each call replaces an observer's stored LiveData and
     * observer, and stopObserve removes only the stored one, so pair each start with one
     * endObserve.
     */
    public void startObserve() {
        List<ResolveInfo> installedApps = getInstalledApps();
        observeApps.startObserve(installedApps);
        observeNewApps.startObserve();
        observeUninstallApps.startObserve(installedApps);
        observeNewUninstallApps.startObserve();
        observeFirewallApps.startObserve(installedApps);
        observeNewFirewallApps.startObserve();
        observeKeywords.startObserve();
        observeNotificationsApps.startObserve(installedApps);
        observeNewNotificationsApps.startObserve();
    }

    /**
     * Public counterpart of the package-private ObserveApps.ChangeVpnStatus; the constructor
     * adapts one to the other.
     */
    public interface ChangeVpnStatus {
        void isNeedRestart();

        void isOn(boolean status);
    }
}
