/*
 * Presents app and game categories with block states, backed by a ManageNewApps store that keeps a
 * map from category key to state plus separate all-apps and all-games states. The constructor
 * builds the default category list once; Utils combines each emitted map with it to produce the
 * category list, the per-kind counts and a list filtered by a games or apps switch. Edits change
 * the current Category objects, drop FREE ones and save a new map, so shown lists change only when
 * the manager's LiveData emits. setManager must run before any call that uses manager.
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

import com.mw.applockerblocker.storage.ManageNewApps;
import com.mw.applockerblocker.viewModel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractNewAppsViewModel extends AndroidViewModel {
    private LiveData<Boolean> isWorking;
    /**
     * Each of these is created lazily on its first getter call and then reused.
     */
    private LiveData<Integer> appsCategoriesCount, gamesCategoriesCount, allAppsStatus, allGamesStatus;
    private LiveData<List<Category>> categoriesList, filteredCategoriesList;
    private ManageNewApps manager;
    /**
     * Built once per view model from Categories, in its fixed order, and read by every count and
     * list mapping on each emission.
     */
    private List<Category> defaultCategories;
    private MutableLiveData<List<Category>> manageableCategories;
    private MutableLiveData<Boolean> queryIsGames;
    private boolean isOnlyBlock = false;

    public AbstractNewAppsViewModel(@NonNull Application application) {
        super(application);
        defaultCategories = new Categories(getApplication()).getCategories();
    }

    /**
     * Every category whose key equals key gets the state Utils.getNextBlockType derives from
     * blockType and the block-only flag, then the whole list is saved. categoriesList must already
     * be built by getCategories and hold a value, since the loop reads getValue directly.
     */
    public void changeBlockedType(String key, int blockType) {
        List<Category> currentCategories = categoriesList.getValue();
        for (Category category : currentCategories) {
            if (category.getKey().equals(key))
                category.setBlockedType(Utils.getNextBlockType(blockType, isOnlyBlock));
        }
        setCategories(currentCategories);
    }

    public LiveData<Integer> getAllAppsStatus() {
        // BlockedType.FREE is the argument handed to the manager here and for the games status
        // below; the result is cached after the first call.
        if (allAppsStatus == null) { allAppsStatus = manager.getAllAppsStatus(BlockedType.FREE); }
        return allAppsStatus;
    }

    public LiveData<Integer> getAllGamesStatus() {
        if (allGamesStatus == null) { allGamesStatus = manager.getAllGamesStatus(BlockedType.FREE); }
        return allGamesStatus;
    }

    public LiveData<Integer> getAppsCategoriesCount() {
        if (appsCategoriesCount == null) {
            // Uses the same source map as the category list but counts with the games flag false;
            // getGamesCategoriesCount makes the same call with true.
            appsCategoriesCount = Transformations.map(manager.getManagedCategories(),
                    new Function<Map<String, Integer>, Integer>() {
                        @Override
                        public Integer apply(Map<String, Integer> input) {
                            return Utils.getAffectedCategoriesCount(input, defaultCategories, false);
                        }
                    });
        }
        return appsCategoriesCount;
    }

    public LiveData<List<Category>> getCategories() {
        if (categoriesList == null) {
            // Cached after the first call; GetAllCategoriesWithStatus runs for each map the
            // manager emits while the result is observed.
            categoriesList = Transformations
                    .map(manager.getManagedCategories(), new Function<Map<String, Integer>, List<Category>>() {
                        @Override
                        public List<Category> apply(Map<String, Integer> input) {
                            return Utils.GetAllCategoriesWithStatus(input, defaultCategories);
                        }
                    });
        }
        return categoriesList;
    }

    public LiveData<List<Category>> getFilteredCategoriesList() {
        if (categoriesList == null) { getCategories(); }
        // FilterLiveData reads categoriesList and queryIsGames when built, so both are created
        // first, and the switch starts at false.
        if (queryIsGames == null) { setQueryIsGames(false); }
        if (filteredCategoriesList == null) { filteredCategoriesList =
                new FilterLiveData(queryIsGames, categoriesList); }
        return filteredCategoriesList;
    }

    public LiveData<Integer> getGamesCategoriesCount() {
        if (gamesCategoriesCount == null) {
            gamesCategoriesCount = Transformations.map(manager.getManagedCategories(),
                    new Function<Map<String, Integer>, Integer>() {
                        @Override
                        public Integer apply(Map<String, Integer> input) {
                            return Utils.getAffectedCategoriesCount(input, defaultCategories, true);
                        }
                    });
        }
        return gamesCategoriesCount;
    }

    public LiveData<Boolean> getIsWorking() {
        if (isWorking == null) { isWorking = manager.getIsWorking(true); }
        return isWorking;
    }

    /**
     * Unlike the apps view model's setAllAppsStatus, the status passes through
     * Utils.getNextBlockType first, so callers pass the current overall state and the store
     * receives the derived one; setAllGamesStatus works the same way.
     */
    public void setAllAppsStatus(int status) {
        manager.setAllAppsStatus(Utils.getNextBlockType(status, isOnlyBlock));
    }

    public void setAllGamesStatus(int status) {
        manager.setAllGamesStatus(Utils.getNextBlockType(status, isOnlyBlock));
    }

    /**
     * Only non-FREE categories are saved; with BEAUTY BLOCKED and DATING FREE the map is built
     * from BEAUTY alone.
     */
    public void setCategories(List<Category> categories) {
        List<Category> temp = new ArrayList<>();
        for (Category category : categories) {
            if (category.getBlockedType() != BlockedType.FREE) temp.add(category);
        }
        manager.setManagedCategories(Utils.CategoryArrayToMap(temp));
    }

    public void setIsWorking(Boolean isWorking) { manager.setIsWorking(isWorking); }

    public void setManager(ManageNewApps manager) { this.manager = manager; }

    public void setOnlyBlock(boolean onlyBlock) { isOnlyBlock = onlyBlock; }

    /**
     * Creates the LiveData without a value on first use and then sets it; setValue must be called
     * on the main thread.
     */
    public void setQueryIsGames(Boolean isGames) {
        if (queryIsGames == null) { queryIsGames = new MutableLiveData<>(); }
        queryIsGames.setValue(isGames);
    }

    /**
     * Re-filters whenever the games switch or the category list emits, pairing the new value with
     * the other source's latest value from getValue, and listens only while it has active
     * observers.
     */
    class FilterLiveData extends MediatorLiveData<List<Category>> {
        public FilterLiveData(LiveData <Boolean> query, LiveData<List<Category>> categories) {
            addSource(query, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean query) {
                    setValue(Utils.getFilteredCategories(categories.getValue(), query));
                }
            });
            addSource(categoriesList, new Observer<List<Category>>() {
                @Override
                public void onChanged(List<Category> categories) {
                    setValue(Utils.getFilteredCategories(categories, query.getValue()));
                }
            });
        }
    }

}
