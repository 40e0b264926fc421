/*
 * Keeps an in-memory copy of one category's managed packages, as a map from package name to an
 * integer mode, and answers lookups from the accessibility service. startObserve merges five
 * LiveData sources (three on/off flags, the managed-app map and the conditions list) through
 * CombinedApps and Utils.getObservingTags. Each result replaces apps and rebuilds appNames with
 * labels from the PackageManager. On the first delivery it prunes uninstalled packages from
 * storage, and on every delivery it reports to an optional ChangeVpnStatus; stopObserve detaches
 * the forever observer.
 */
package com.mw.applockerblocker.services.accessibility.Observers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.mw.applockerblocker.storage.ManageApps;
import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.viewModel.classes.App;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObserveApps {
    Observer<Map<String, Integer>> appsObserver;
    /**
     * Empty until the first delivery, so isWorking is false and checkAppTags returns null before
     * then; afterwards it is the map delivered by CombinedApps.
     */
    Map<String, Integer> apps = new LinkedHashMap<>();
    /**
     * Mirrors apps with App objects carrying display labels; packages whose label lookup fails are
     * left out, so it can hold fewer entries than apps.
     */
    List<App> appNames = new ArrayList<>();
    ChangeVpnStatus changeVpnStatus;
    LiveData<Map<String, Integer>> combinedAppsLiveData;

    ManageApps manager;
    ManageConditions conditionsManager;
    Context context;

    String Tag = "LockNBlock_ObserveApps";

    /**
     * Set on the first delivery and never cleared, so pruning runs at most once per instance, even
     * across stop and restart.
     */
    boolean isRefreshed = false;

    ObserveApps(ManageApps manager, ManageConditions conditionsManager, Context context) {
        this.manager = manager;
        this.conditionsManager = conditionsManager;
        this.context = context;
    }

    /**
     * Writes into the current map, creating one if apps is null, then posts the whole map to the
     * manager, so the in-memory map changes before any delivery from storage.
     */
    public void addApp(String appName, int mode) {
        if (apps == null) apps = new LinkedHashMap<>();
        apps.put(appName, mode);
        manager.postManagedApps(apps);
    }

    /**
     * A missing key yields a null Integer whose unboxing throws, so the catch turns an unknown
     * package, or a null map, into 0.
     */
    public int checkApp(String appName) {
        try {
            return apps.get(appName);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Linear scan; the first App whose getName equals className wins, null when none does.
     */
    public App checkAppTag(String className) {
        for (App app : appNames) {
            if (app.getName().equals(className)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Tries classNames in order and returns the first hit, so an earlier name wins over a later
     * one; null when the list is empty, nothing matches or isWorking is false.
     */
    public App checkAppTags(List<CharSequence> classNames) {
        App output = null;

        if (isWorking()) {
            for (CharSequence className : classNames) {
                output = checkAppTag(className.toString());
                if (output != null) break;
            }
        }

        return output;
    }

    public Map<String, Integer> getApps() {
        return this.apps;
    }

    public boolean isWorking() {
        return apps.size() > 0;
    }

    public void refreshApps(List<ResolveInfo> packages) {
        refreshManagedApps(packages);
        refreshManagedConditions(packages);
    }

    /**
     * Reads the manager's current LiveData value rather than apps, which holds the combined
     * result. A package counts as installed only if some entry in packages has its name.
     */
    public void refreshManagedApps(List<ResolveInfo> packages) {
        Map<String, Integer> currentManagedApps = new HashMap<>();
        boolean isNeedChange = false;

        for (Map.Entry<String, Integer> mapElement : manager.getManagedApps().getValue().entrySet()) {
            boolean isFound = false;
            for (ResolveInfo info : packages) {
                if (info.activityInfo.packageName.equals(mapElement.getKey())) {
                    isFound = true;
                }
            }

            if (isFound) {
                currentManagedApps.put(mapElement.getKey(), mapElement.getValue());
            } else {
                isNeedChange = true;
            }
        }
        // Example: stored {a=1, b=2} with only a in packages posts {a=1}; if every key is found
        // nothing is posted. The rebuilt map is a HashMap, so the stored order is not kept.
        if (isNeedChange) {
            manager.postManagedApps(currentManagedApps);
        }
    }

    public void refreshManagedConditions(List<ResolveInfo> packages) {
        List<Conditions> currentManagedConditions = new ArrayList<>();
        boolean isNeedChange = false;

        for (Conditions condition : conditionsManager.getConditions().getValue()) {
            List<String> currentAppNames = new ArrayList<>();
            for (String appName : condition.getTags()) {
                boolean isFound = false;

                for (ResolveInfo info : packages) {
                    if (info.activityInfo.packageName.equals(appName)) {
                        isFound = true;
                    }
                }

                if (isFound) {
                    currentAppNames.add(appName);
                } else {
                    isNeedChange = true;
                }
            }
            // Every Conditions object from getValue gets a fresh tag list, even when nothing was
            // removed, so they are updated in place; setConditions runs only if some tag was
            // dropped. Example: tags [a, c] with only a installed become [a].
            condition.setTags(currentAppNames);
            currentManagedConditions.add(condition);
        }

        if (isNeedChange) {
            conditionsManager.setConditions(currentManagedConditions);
        }
    }

    public void setChangeVpnStatus(ChangeVpnStatus changeVpnStatus) {
        this.changeVpnStatus = changeVpnStatus;
    }

    /**
     * packages is captured by the observer and used for the one-time pruning on the first
     * delivery, not for later ones.
     */
    public void startObserve(List<ResolveInfo> packages) {
        // Argument order matters: CombinedApps names its first parameter isWorking but receives
        // getIsCardsWorking, and its second, isAppsWorking, receives getIsWorking.
        combinedAppsLiveData = new CombinedApps(manager.getIsCardsWorking(true), manager.getIsWorking(true), conditionsManager.getIsWorking(true), manager.getManagedApps(), conditionsManager.getConditions());
        appsObserver = new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> managedApps) {
                apps = managedApps;
                appNames = new ArrayList<>();
                for (Map.Entry<String, Integer> app : managedApps.entrySet()) {
                    try {
                        // A package whose ApplicationInfo cannot be found throws and is skipped,
                        // so it stays in apps but gets no App entry.
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo info = packageManager.getApplicationInfo(app.getKey(), 0);
                        appNames.add(new App(app.getKey(), packageManager.getApplicationLabel(info).toString(), app.getValue()));
                    } catch (Exception e) {
                    }
                }
                // isNeedRestart fires only for a non-empty map and before isOn, so the listener
                // sees a restart request, then isOn(true); an empty map gives only isOn(false).
                if (changeVpnStatus != null) {
                    if (apps.size() > 0) changeVpnStatus.isNeedRestart();
                    changeVpnStatus.isOn(apps.size() > 0);
                }

                // The flag is set before pruning, so a change delivered because of that pruning
                // does not start another one.
                if (!isRefreshed) {
                    isRefreshed = true;
                    refreshApps(packages);
                }
            }
        };

        // observeForever keeps the observer active without a lifecycle owner, so stopObserve is
        // needed to detach it; it also requires the main thread.
        combinedAppsLiveData.observeForever(appsObserver);
    }

    public void stopObserve() {
        // The guard covers startObserve never having run; otherwise the stored observer is
        // removed.
        if (appsObserver != null) combinedAppsLiveData.removeObserver(appsObserver);
    }

    interface ChangeVpnStatus {
        void isNeedRestart();

        void isOn(boolean status);
    }

    /**
     * Whenever any source emits, recomputes from that fresh value plus the others' current
     * getValue results, which are null for sources that have not emitted yet. Each callback
     * parameter shadows the constructor argument of the same name. Sources are only observed while
     * the mediator is active, which observeForever ensures.
     */
    class CombinedApps extends MediatorLiveData<Map<String, Integer>> {
        public CombinedApps(LiveData<Boolean> isWorking, LiveData<Boolean> isAppsWorking, LiveData<Boolean> isConditionsWorking, LiveData<Map<String, Integer>> managedApps, LiveData<List<Conditions>> managedConditions) {
            addSource(isWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isServiceWorking) {
                    setValue(Utils.getObservingTags(isServiceWorking, isAppsWorking.getValue(), isConditionsWorking.getValue(), managedApps.getValue(), managedConditions.getValue()));
                }
            });

            addSource(isAppsWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isAppsWorking) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isAppsWorking, isConditionsWorking.getValue(), managedApps.getValue(), managedConditions.getValue()));
                }
            });

            addSource(isConditionsWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isConditionsWorking) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isAppsWorking.getValue(), isConditionsWorking, managedApps.getValue(), managedConditions.getValue()));
                }
            });

            addSource(managedApps, new Observer<Map<String, Integer>>() {
                @Override
                public void onChanged(Map<String, Integer> managedApps) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isAppsWorking.getValue(), isConditionsWorking.getValue(), managedApps, managedConditions.getValue()));
                }
            });

            addSource(managedConditions, new Observer<List<Conditions>>() {
                @Override
                public void onChanged(List<Conditions> managedConditions) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isAppsWorking.getValue(), isConditionsWorking.getValue(), managedApps.getValue(), managedConditions));
                }
            });

        }
    }
}
