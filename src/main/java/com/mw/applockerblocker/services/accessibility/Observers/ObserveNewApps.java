/*
 * Keeps local copies of the category statuses, the all-apps and all-games statuses, the working
 * flag and the condition list, and refreshes each copy from a LiveData observer registered in
 * startObserve. When a newly installed app is reported, checkAndAddAllStatus or
 * checkAndAddTypeStatus picks a status from those copies. It adds the app to the managed apps
 * unless the app is already there. It then appends the app to the tags of every matching condition
 * and writes the whole list back only if one changed. Until startObserve runs, the copies hold
 * their defaults, so the checks return 0 and match no condition.
 */
package com.mw.applockerblocker.services.accessibility.Observers;

import androidx.lifecycle.Observer;

import com.mw.applockerblocker.storage.ManageApps;
import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.storage.ManageNewApps;
import com.mw.applockerblocker.viewModel.classes.Category;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObserveNewApps {

    ManageNewApps manager;
    ManageConditions conditionsManager;
    ManageApps appsManager;
    /**
     * Maps a category key to its status; the observer replaces the whole map on each change.
     */
    Map<String, Integer> categories = new LinkedHashMap<>();
    Observer<Map<String, Integer>> categoriesObserver;
    List<Conditions> conditions = new ArrayList<>();
    Observer<List<Conditions>> conditionsObserver;
    /**
     * A value of 0 means no blanket status is set for new apps or games.
     */
    int allAppsStatus = 0;
    int allGamesStatus = 0;
    boolean isWorking = true;
    Observer<Integer> allAppsStatusObserver;
    Observer<Integer> allGamesStatusObserver;
    Observer<Boolean> isWorkingObserver;

    ObserveNewApps(ManageNewApps manager,
                          ManageConditions conditionsManager,
                          ManageApps appsManager) {
        this.manager = manager;
        this.conditionsManager = conditionsManager;
        this.appsManager = appsManager;
    }

    /**
     * Only the current stored value is used; if it is still null, nothing is written, and an app
     * already present keeps its existing status.
     */
    private void addApp(String app, int status){
        Map<String, Integer> apps = appsManager.getManagedApps().getValue();
        if(apps != null && !apps.containsKey(app)){
            apps.put(app, status);
            appsManager.postManagedApps(apps);
        }
    }

    /**
     * A key missing from the map makes get return null, and unboxing it throws, so the catch turns
     * a missing category into 0.
     */
    private int checkStatusByCategory(String category){
        if(!isWorking) return 0;
        try {
            return categories.get(category);
        } catch (Exception e){
            return 0;
        }
    }

    private int checkStatusByType(boolean isGame){
        if(!isWorking) return 0;
        if(isGame && allGamesStatus != 0) return allGamesStatus;
        if(!isGame && allAppsStatus != 0) return allAppsStatus;
        return 0;
    }

    /**
     * Returns a status only when both blanket statuses agree on 1 or 2; for example, apps 1 and
     * games 2 give 0, so the type check decides instead.
     */
    private int getAllSameStatus(){
        if(!isWorking) return 0;
        if(allAppsStatus == allGamesStatus && allAppsStatus == 1)
            return 1;
        if(allAppsStatus == allGamesStatus && allAppsStatus == 2)
            return 2;
        else
            return 0;
    }

    /**
     * Only conditions flagged for both all new apps and all new games receive the app as a tag.
     * Unchanged conditions are copied too, because setConditions replaces the full list.
     */
    public void checkAndAddAllStatus(String app){
        int status = getAllSameStatus();
        if(status != 0)
            addApp(app, status);
        boolean changed = false;
        List<Conditions> condition = new ArrayList<>();
        for(Conditions c : conditions){
            if(c.isAllNewApps() && c.isAllNewGames()){
                List<String> tags = c.getTags();
                if(!tags.contains(app)) {
                    tags.add(app);
                    c.setTags(tags);
                    changed = true;
                }
            }
            condition.add(c);
        }
        if(changed)
            conditionsManager.setConditions(condition);
    }

    /**
     * A condition matches when its new-games or new-apps flag fits the app's type, or when it
     * lists the app's category key.
     */
    public void checkAndAddTypeStatus(String app, Category category){
        int status = checkStatus(category);
        if(status != 0)
            addApp(app, status);
        boolean changed = false;
        List<Conditions> condition = new ArrayList<>();
        for(Conditions c : conditions){
            if(
                    (c.isAllNewGames() && category.isGame())
                    || (c.isAllNewApps() && !category.isGame())
                    || c.getCategories().contains(category.getKey())
            ){
                List<String> tags = c.getTags();
                if(!tags.contains(app)) {
                    tags.add(app);
                    c.setTags(tags);
                    changed = true;
                }
            }
            condition.add(c);
        }
        if(changed)
            conditionsManager.setConditions(condition);
    }

    /**
     * The type status wins over the category status; for example, a game with allGamesStatus 2 and
     * a category status of 1 gets 2.
     */
    public int checkStatus(Category category){
        if(!isWorking) return 0;
        int statusByType = checkStatusByType(category.isGame());
        int statusByCategory = checkStatusByCategory(category.getKey());

        if(statusByType != 0)
            return statusByType;
        else if(statusByCategory != 0)
            return statusByCategory;
        else
            return 0;
    }


    /**
     * While the blocker is off, a fresh empty map is returned instead of the live one.
     */
    public Map<String,Integer> getCategories() {
        if(!isWorking) return new LinkedHashMap<>();
        return categories;
    }

    /**
     * observeForever ties these observers to no lifecycle, so they keep receiving updates until
     * stopObserve removes them.
     */
    public void startObserve() {
        categoriesObserver = new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> categoryIntegerMap) {
                categories = categoryIntegerMap;
            }
        };
        allAppsStatusObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                allAppsStatus = status;
            }
        };
        allGamesStatusObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                allGamesStatus = status;
            }
        };
        conditionsObserver = new Observer<List<Conditions>>() {
            @Override
            public void onChanged(List<Conditions> cons) {
                conditions = cons;
            }
        };
        isWorkingObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean _isWorking) {
                isWorking = _isWorking;
            }
        };

        manager.getManagedCategories().observeForever(categoriesObserver);
        manager.getAllAppsStatus(0).observeForever(allAppsStatusObserver);
        manager.getAllGamesStatus(0).observeForever(allGamesStatusObserver);
        manager.getIsWorking(true).observeForever(isWorkingObserver);
        conditionsManager.getConditions().observeForever(conditionsObserver);
    }

    /**
     * The null checks let this run safely before startObserve or twice in a row.
     */
    public void stopObserve(){
        if(categoriesObserver != null)
            manager.getManagedCategories().removeObserver(categoriesObserver);
        if(allAppsStatusObserver != null)
            manager.getAllAppsStatus(0).removeObserver(allAppsStatusObserver);
        if(allGamesStatusObserver != null)
            manager.getAllGamesStatus(0).removeObserver(allGamesStatusObserver);
        if(isWorkingObserver != null)
            manager.getIsWorking(false).removeObserver(isWorkingObserver);
        if(conditionsObserver != null)
            conditionsManager.getConditions().removeObserver(conditionsObserver);
    }
}
