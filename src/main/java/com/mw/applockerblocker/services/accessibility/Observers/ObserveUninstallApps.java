/*
 * Turns the combined set of observed packages into a map from application label to status, plus a
 * map from label to package, using the PackageManager. Text found on screen can then be matched
 * against these labels. checkAppTag and checkAppTags look up a status by label: exact per text for
 * a list, substring for a single string. getPackage maps the label back to its package, and the
 * app's own label and title count as protected while uninstall protection is on. On the first
 * emission after startObserve, refreshApps removes managed apps and condition tags whose packages
 * are absent from the given list. The lookups see empty maps until startObserve has run and the
 * combined data has emitted.
 */
package com.mw.applockerblocker.services.accessibility.Observers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.ManageApps;
import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.viewModel.classes.App;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObserveUninstallApps {
    ManageApps manager;
    ManageAppSettings settingsManager;
    ManageConditions conditionsManager;

    /**
     * Keyed by application label, so two packages with the same label collapse into one entry and
     * the later one wins.
     */
    Map<String, Integer> apps = new LinkedHashMap<>();
    Map<String, String> appsPackages = new LinkedHashMap<>();
    Observer<Map<String, Integer>> appsObserver;
    Observer<Boolean> selfProtectedObserver;
    LiveData<Map<String, Integer>> combinedAppsLiveData;
    Boolean isSelfProtected = false;
    String lockNBlockLabel = "";
    String lockNBlockTitle = "";
    /**
     * Makes refreshApps run only once per instance, on the first map the observer receives.
     */
    boolean isRefreshed = false;
    String Tag = "LockNBlock_ObserveUninstallApps";

    Context context;

    ObserveUninstallApps(ManageApps manager,
                         ManageAppSettings settingsManager,
                         ManageConditions conditionsManager,
                         Context context){
        this.settingsManager = settingsManager;
        this.conditionsManager = conditionsManager;
        this.manager = manager;
        this.context = context;
        lockNBlockLabel = context.getString(R.string.app_name);
        lockNBlockTitle = context.getString(R.string.app_title);
    }

    public void addApp(String app, int status){
        // The stored map is keyed by package, while the field apps is keyed by label.
        Map<String, Integer> apps = manager.getManagedApps().getValue();
        if(apps == null)
            apps = new LinkedHashMap<>();
        apps.put(app, status);
        manager.postManagedApps(apps);
    }

    /**
     * An unknown label makes apps.get return null, and unboxing it throws, so the catch returns 0;
     * a null tag also lands there.
     */
    public int checkAppTag(String tag){
        try {
            // When self protection is on, this app's own label or title is always blocked
            if(
                    isSelfProtected
                    && (tag.equals(lockNBlockLabel) || tag.equals(lockNBlockTitle))
            ){
                return BlockedType.PROTECTED;
            } else {
                return apps.get(tag);
            }
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Scans labels in insertion order and returns the first one contained in the text; for
     * example, "Open Maps settings" matches a label "Maps". The app's own protected label is not
     * checked here.
     */
    public App checkAppTags(String tag){
        if(isWorking()) {
            for (Map.Entry<String, Integer> app : apps.entrySet()) {
                if(tag.contains(app.getKey())){
                    return new App(getPackage(app.getKey()), app.getValue());
                }
            }
        }
        return null;
    }

    /**
     * The first text with a nonzero status wins, and its label is mapped back to a package.
     */
    public App checkAppTags(List<CharSequence> texts) {
        if(isWorking()){
            for(CharSequence text : texts){
                int status = checkAppTag(text.toString());
                if(status != 0){
                    return new App(getPackage(text.toString()), status);
                }
            }
        }
        return null;
    }

    public Map<String, Integer> getApps() {
        return apps;
    }

    /**
     * An unknown label gives null from the map, while an exception gives an empty string.
     */
    public String getPackage(String appTag) {
        try {
            if(
                    isSelfProtected
                            && (appTag.equals(lockNBlockTitle) || appTag.equals(lockNBlockLabel))
            ){
                return context.getPackageName();
            } else {
                return appsPackages.get(appTag);
            }
        } catch (Exception e){
            return "";
        }
    }

    /**
     * True when at least one observed app exists or self protection is on; both lookup methods
     * return null otherwise.
     */
    public boolean isWorking(){
        return apps.size() > 0 || isSelfProtected;
    }

    /**
     * Both steps read the current stored values directly, so they rely on those values having been
     * loaded already.
     */
    public void refreshApps(List<ResolveInfo> packages){
        refreshManagedApps(packages);
        refreshManagedConditions(packages);
    }
    /**
     * Keeps only the entries whose package appears in the list. For example, managed {a, b} with
     * only a in the list posts {a}. Nothing is posted when every entry is kept.
     */
    public void refreshManagedApps(List<ResolveInfo> packages){
        Map<String, Integer> managedApps = manager.getManagedApps().getValue();
        Map<String, Integer> filteredApps = new HashMap<>();
        boolean found = false;
        for(Map.Entry<String, Integer> app : managedApps.entrySet()){
            boolean inPackages = false;
            for(ResolveInfo info : packages){
                if(info.activityInfo.packageName.equals(app.getKey())){
                    inPackages = true;
                }
            }
            if(inPackages){
                filteredApps.put(app.getKey(), app.getValue());
            }
            else{
                found = true;
            }
        }
        if(found)
            manager.postManagedApps(filteredApps);
    }

    /**
     * Every condition gets its tags reset to the filtered list, but the list is written back only
     * if some tag was dropped.
     */
    public void refreshManagedConditions(List<ResolveInfo> packages){
        List<Conditions> managedConditions = conditionsManager.getConditions().getValue();
        List<Conditions> finalConditions = new ArrayList<>();
        boolean found = false;
        for(Conditions cond : managedConditions){
            List<String> filteredTags = new ArrayList<>();
            for(String tag : cond.getTags()){
                boolean inPackages = false;
                for(ResolveInfo info : packages){
                    if(info.activityInfo.packageName.equals(tag)){
                        inPackages = true;
                    }
                }
                if(inPackages){
                    filteredTags.add(tag);
                }
                else{
                    found = true;
                }
            }
            cond.setTags(filteredTags);
            finalConditions.add(cond);
        }
        if(found)
            conditionsManager.setConditions(finalConditions);
    }

    public void startObserve(List<ResolveInfo> packages){
        // Combine the working flags, managed apps and conditions into one map of observed packages
        combinedAppsLiveData = new CombinedApps(
                manager.getIsCardsWorking(true),
                manager.getIsWorking(true),
                conditionsManager.getIsWorking(true),
                manager.getManagedApps(),
                conditionsManager.getConditions()
        );

        // Both maps are rebuilt from scratch on each emission, so removed packages disappear.
        // Packages the PackageManager can no longer find are skipped by the catch.
        appsObserver = new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> stringIntegerMap) {
                apps = new LinkedHashMap<>();
                appsPackages = new LinkedHashMap<>();
                for(Map.Entry<String, Integer> app : stringIntegerMap.entrySet()){
                    try {
                        PackageManager mPackageManager = context.getPackageManager();
                        ApplicationInfo mApplicationInfo = mPackageManager.getApplicationInfo(app.getKey(), 0);
                        apps.put(mPackageManager.getApplicationLabel(mApplicationInfo).toString(), app.getValue());
                        appsPackages.put(mPackageManager.getApplicationLabel(mApplicationInfo).toString(), app.getKey());
                    }catch (Exception ignored){}
                }
                if(!isRefreshed) {
                    isRefreshed = true;
                    // Uses the package list captured when startObserve was called.
                    refreshApps(packages);
                }
            }
        };
        selfProtectedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isProtected) {
                isSelfProtected = isProtected;
            }
        };

        // Observing the mediator forever keeps it active, which is what makes it subscribe to its
        // five sources.
        combinedAppsLiveData.observeForever(appsObserver);
        settingsManager.isUnistallProtected().observeForever(selfProtectedObserver);
    }

    /**
     * Calling this before startObserve does nothing, since both observers are still null.
     */
    public void stopObserve(){
        if(appsObserver != null)
            combinedAppsLiveData.removeObserver(appsObserver);
        if(selfProtectedObserver != null)
            settingsManager.isUnistallProtected().removeObserver(selfProtectedObserver);
    }

    /**
     * Each source's callback recomputes the full map from the latest values of all five sources,
     * using the new value for the one that fired. A change to any single flag, app or condition
     * therefore emits a complete map.
     */
    class CombinedApps extends MediatorLiveData<Map<String, Integer>> {
        public CombinedApps(
                LiveData<Boolean> isWorking,
                LiveData<Boolean> isAppsWorking,
                LiveData<Boolean> isConditionsWorking,
                LiveData<Map<String, Integer>> managedApps,
                LiveData<List<Conditions>> managedConditions
        ) {
            addSource(isWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean working) {
                    setValue(Utils.getObservingTags(working, isAppsWorking.getValue(),
                            isConditionsWorking.getValue(), managedApps.getValue(), managedConditions.getValue()));
                }
            });
            addSource(isAppsWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean appsWorking) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), appsWorking,
                            isConditionsWorking.getValue(), managedApps.getValue(), managedConditions.getValue()));
                }
            });
            addSource(isConditionsWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean conditionsWorking) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isAppsWorking.getValue(),
                            conditionsWorking, managedApps.getValue(), managedConditions.getValue()));
                }
            });
            addSource(managedApps, new Observer<Map<String, Integer>>() {
                @Override
                public void onChanged(Map<String, Integer> appsMap) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isAppsWorking.getValue(),
                            isConditionsWorking.getValue(), appsMap, managedConditions.getValue()));
                }
            });
            addSource(managedConditions, new Observer<List<Conditions>>() {
                @Override
                public void onChanged(List<Conditions> conditions) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isAppsWorking.getValue(),
                            isConditionsWorking.getValue(), managedApps.getValue(), conditions));
                }
            });
        }
    }
}
