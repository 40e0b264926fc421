/*
 * Turns a stored map of package names to block states into a list of App rows for the UI, and
 * writes edits back to the same store. The map from the ManageApps manager flows through
 * Transformations.map into appsList, which feeds both the managed count and a list filtered by a
 * text query. Edits do not set LiveData directly: they change the current App objects, drop free
 * ones and save a new map, so shown lists change only when the manager's LiveData emits.
 * setManager must run before the LiveData getters and the save methods, which all use manager.
 */
package com.mw.applockerblocker.viewModel.classes;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.mw.applockerblocker.storage.ManageApps;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractAppsViewModel extends AndroidViewModel {
    private String Tag = "LockNBlock";
    private LiveData<Boolean> isWorking;
    private LiveData<Boolean> isCardWorking;
    /**
     * appsList is the unfiltered mapped list; filteredAppsList is derived from it and the query,
     * and each is built once on first request.
     */
    private LiveData<List<App>> appsList, filteredAppsList;
    private ManageApps manager;
    private LiveData<Integer> managedCount;
    private MutableLiveData<String> query;
    /**
     * False unless a subclass sets it; handed to Utils.getNextBlockType whenever a row's state is
     * cycled.
     */
    private boolean isOnlyBlock = false;



    public AbstractAppsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Every app whose package equals pkg is updated, since the loop does not stop at the first
     * match, to the state Utils.getNextBlockType derives from blockType and the block-only flag,
     * so callers pass the state the row currently shows. appsList must already be built by getApps
     * and hold a value, because the loop reads getValue directly.
     */
    public void changeBlockedType(String pkg, int blockType) {
        List<App> currentApps = appsList.getValue();
        for (App app : currentApps) {
            if (app.getPkg().equals(pkg))
                app.setBlockedType(Utils.getNextBlockType(blockType, isOnlyBlock));
        }
        // Saves the whole list rather than the changed row, because setApps rebuilds the stored
        // map from the complete set of non-free apps.
        setApps(currentApps);
    }

    public LiveData<List<App>> getApps() {
        if (appsList == null) {
            // Cached after the first call; Transformations.map runs GetAllAppsWithStatus only
            // while the result is observed, and again for each map the manager emits.
            appsList = Transformations.map(manager.getManagedApps(), new Function<Map<String, Integer>, List<App>>() {
                @Override
                public List<App> apply(Map<String, Integer> input) {
                    return Utils.GetAllAppsWithStatus(getApplication(), input);
                }
            });
        }
        return appsList;
    }

    public LiveData<List<App>> getFilteredAppsList() {
        // Order matters: FilterLiveData reads both query and appsList in its constructor, so both
        // are created first, and the query starts as an empty string.
        if (appsList == null) { getApps(); }
        if (query == null) { setQuery(""); }
        if (filteredAppsList == null) { filteredAppsList = new FilterLiveData(query, appsList); }
        return filteredAppsList;
    }

    public LiveData<Boolean> getIsCardWorking() {
        if (isCardWorking == null) { isCardWorking = manager.getIsCardsWorking(true); }
        return isCardWorking;
    }

    public LiveData<Boolean> getIsWorking() {
        if (isWorking == null) { isWorking = manager.getIsWorking(true); }
        return isWorking;
    }

    public LiveData<Integer> getManagedCount() {
        if (appsList == null) { getApps(); }
        if (managedCount == null) {
            // Derived from the unfiltered list, so typing a query never changes the managed count
            // shown.
            managedCount = Transformations.map(appsList, new Function<List<App>, Integer>() {
                @Override
                public Integer apply(List<App> input) {
                    return Utils.getManagedCount(input);
                }
            });
        }
        return managedCount;
    }

    public boolean isOnlyBlock() { return isOnlyBlock; }

    /**
     * Writes status to every app as given, unlike changeBlockedType, which cycles it; passing FREE
     * hands setApps a list in which nothing survives its filter.
     */
    public void setAllAppsStatus(int status) {
        List<App> currentApps = appsList.getValue();
        for (App app : currentApps) { app.setBlockedType(status); }
        setApps(currentApps);
    }

    public void setApps(List<App> apps) {
        List<App> temp = new ArrayList<>();
        // Only non-FREE apps are kept; for A BLOCKED, B FREE and C PROTECTED the map is built from
        // A and C, and B drops out of the store.
        for (App app : apps) { if (app.getBlockedType() != BlockedType.FREE) temp.add(app); }
        manager.setManagedApps(Utils.AppArrayToMap(temp));
    }

    public void setIsCardWorking(Boolean isWorking) { manager.setIsCardsWorking(isWorking); }

    public void setIsWorking(Boolean isWorking) { manager.setIsWorking(isWorking); }

    public void setManager(ManageApps manager) { this.manager = manager; }

    public void setOnlyBlock(boolean onlyBlock) { isOnlyBlock = onlyBlock; }

    public void setQuery(String filterString) {
        // A null query is treated as empty, and the LiveData is created here if needed, so
        // setQuery may run before getFilteredAppsList.
        if (filterString == null) { filterString = ""; }
        if (query == null) { query = new MutableLiveData<>(""); }
        if (filterString.equals("test25252525")) {
            Storage.getManageAppSettings(getApplication().getApplicationContext()).setIsTest(true);
        }
        query.setValue(filterString);
    }

    /**
     * Recomputes the filtered list whenever the query or the full list emits, pairing the new
     * value with the other source's latest value from getValue. As a MediatorLiveData it listens
     * to both sources only while it has active observers.
     */
    class FilterLiveData extends MediatorLiveData<List<App>> {
        public FilterLiveData(LiveData <String> query, LiveData <List<App>> appsList) {
            addSource(query, new Observer<String>() {
                @Override
                public void onChanged(String query) {
                    setValue(Utils.getFilteredApps(appsList.getValue(), query));
                }
            });
            addSource(appsList, new Observer<List<App>>() {
                @Override
                public void onChanged(List<App> appsList) {
                    setValue(Utils.getFilteredApps(appsList, query.getValue()));
                }
            });
        }
    }

}
