/*
 * Edits one conditions entry for the UI by exposing each field of a Conditions object as LiveData
 * that is created lazily and seeded from that object. setConditions must run first: it picks
 * either a fresh Conditions (position -1) or the entry at position in the manager's list, and
 * loads the default categories used by the two category counters. Each setter updates its
 * LiveData, writes the same value into the Conditions object and, for an existing entry, saves it
 * through manager.setConditionsItem at that position. A new entry stays in memory and is read back
 * through getConditions.
 */
package com.mw.applockerblocker.viewModel.conditions;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.viewModel.Utils;
import com.mw.applockerblocker.viewModel.classes.Categories;
import com.mw.applockerblocker.viewModel.classes.Category;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.classes.GeoFence;
import com.mw.applockerblocker.viewModel.classes.Network;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;

import java.util.List;

public class ItemConditionsViewModel extends AndroidViewModel {
    /**
     * Entry being edited; it is null until setConditions runs, so any getter or setter called
     * before then throws a NullPointerException when it reaches conditions.
     */
    Conditions conditions;
    ManageConditions manager;

    MutableLiveData<Boolean> isWorking;
    MutableLiveData<Boolean> isAllNewGames;
    MutableLiveData<Boolean> isAllNewApps;
    MutableLiveData<List<String>> days;
    MutableLiveData<List<TimePeriod>> times;
    MutableLiveData<List<Network>> bluetooth;
    MutableLiveData<List<Network>> wifi;
    MutableLiveData<List<GeoFence>> geofences;
    MutableLiveData<List<String>> categories;
    MutableLiveData<List<String>> tags;
    MutableLiveData<Integer> blockedType;

    /**
     * Filled by setConditions from Categories and passed to Utils.getAffectedCategoriesCount by
     * both category counters.
     */
    List<Category> defaultCategories;

    /**
     * -1 marks a new, unsaved entry. Any other value indexes the manager's conditions list and
     * makes every setter persist the entry.
     */
    int position = 0;

    public ItemConditionsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each getter below creates its LiveData once and seeds it from conditions; later calls return
     * the same instance, so a value pushed by a setter is not replaced by re-reading conditions.
     */
    public MutableLiveData<Boolean> isWorking() {
        if (isWorking == null) {
            isWorking = new MutableLiveData<>();
            isWorking.setValue(conditions.getIsWorking());
        }
        return isWorking;
    }

    public MutableLiveData<Boolean> isAllNewGames() {
        if (isAllNewGames == null) {
            isAllNewGames = new MutableLiveData<>();
            isAllNewGames.setValue(conditions.isAllNewGames());
        }
        return isAllNewGames;
    }

    public MutableLiveData<Boolean> isAllNewApps() {
        if (isAllNewApps == null) {
            isAllNewApps = new MutableLiveData<>();
            isAllNewApps.setValue(conditions.isAllNewApps());
        }
        return isAllNewApps;
    }

    public MutableLiveData<List<String>> getDays() {
        if (days == null) {
            days = new MutableLiveData<>();
            days.setValue(conditions.getDays());
        }
        return days;
    }

    public MutableLiveData<List<TimePeriod>> getTimes() {
        if (times == null) {
            times = new MutableLiveData<>();
            times.setValue(conditions.getTimes());
        }
        return times;
    }

    public MutableLiveData<List<Network>> getBluetooth() {
        if (bluetooth == null) {
            bluetooth = new MutableLiveData<>();
            bluetooth.setValue(conditions.getBluetooth());
        }
        return bluetooth;
    }

    public MutableLiveData<List<Network>> getWifi() {
        if (wifi == null) {
            wifi = new MutableLiveData<>();
            wifi.setValue(conditions.getWifi());
        }
        return wifi;
    }

    public MutableLiveData<List<GeoFence>> getGeofences() {
        if (geofences == null) {
            geofences = new MutableLiveData<>();
            geofences.setValue(conditions.getGeoFences());
        }
        return geofences;
    }

    public MutableLiveData<List<String>> getCategories() {
        if (categories == null) {
            categories = new MutableLiveData<>();
            categories.setValue(conditions.getCategories());
        }
        return categories;
    }

    public MutableLiveData<List<String>> getTags() {
        if (tags == null) {
            tags = new MutableLiveData<>();
            tags.setValue(conditions.getTags());
        }
        return tags;
    }

    public MutableLiveData<Integer> getBlockedType() {
        if (blockedType == null) {
            blockedType = new MutableLiveData<>();
            blockedType.setValue(conditions.getBlockedType());
        }
        return blockedType;
    }

    LiveData<Integer> appsCategoriesCount;
    /**
     * Recomputed from the categories LiveData each time it changes while observed, so
     * setCategories updates the count without further calls.
     */
    public LiveData<Integer> getAppsCategoriesCount() {
        if (appsCategoriesCount == null) {
            appsCategoriesCount = Transformations.map(getCategories(), new Function<List<String>, Integer>() {
                @Override
                public Integer apply(List<String> input) {
                    // The only difference from the games counter is the false flag passed here.
                    return Utils.getAffectedCategoriesCount(input, defaultCategories, false);
                }
            });
        }
        return appsCategoriesCount;
    }

    LiveData<Integer> gamesCategoriesCount;
    public LiveData<Integer> getGamesCategoriesCount() {
        if (gamesCategoriesCount == null) {
            gamesCategoriesCount = Transformations.map(getCategories(), new Function<List<String>, Integer>() {
                @Override
                public Integer apply(List<String> input) {
                    // Same mapping as the apps counter, with the flag set to true.
                    return Utils.getAffectedCategoriesCount(input, defaultCategories, true);
                }
            });
        }
        return gamesCategoriesCount;
    }

    LiveData<String> timePeriod;

    //region Public methods
    public void setConditions(ManageConditions manager, int position) {
        // -1 starts a blank Conditions that the setters never save. Otherwise the entry is read
        // from the manager's current list value, which must already hold at least position + 1
        // items.
        if (position == -1) {
            this.conditions = new Conditions();
        }
        else this.conditions = manager.getConditions().getValue().get(position);

        // Existing LiveData fields are not reset here, so calling this again for another entry
        // leaves them holding the previous entry's values.
        this.manager = manager;
        this.position = position;

        defaultCategories = new Categories(getApplication()).getCategories();
    }

    /**
     * All setters share one order: create the LiveData if no getter has yet, publish the value,
     * copy it into conditions, then save the whole entry when position is not -1. Creating the
     * LiveData here stops a later getter from re-seeding it from conditions.
     */
    public void setIsWorking(Boolean isWorking) {
        if (this.isWorking == null) this.isWorking = new MutableLiveData<>();
        this.isWorking.setValue(isWorking);
        conditions.setWorking(isWorking);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setIsAllNewGames(Boolean isAllNewGames) {
        if (this.isAllNewGames == null) this.isAllNewGames = new MutableLiveData<>();
        this.isAllNewGames.setValue(isAllNewGames);
        conditions.setAllNewGames(isAllNewGames);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setIsAllNewApps(Boolean isAllNewApps) {
        if (this.isAllNewApps == null) this.isAllNewApps = new MutableLiveData<>();
        this.isAllNewApps.setValue(isAllNewApps);
        conditions.setAllNewApps(isAllNewApps);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setDays(List<String> value) {
        if (days == null) this.days = new MutableLiveData<>();
        this.days.setValue(value);
        conditions.setDays(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setTimes(List<TimePeriod> value) {
        if (times == null) this.times = new MutableLiveData<>();
        this.times.setValue(value);
        conditions.setTimes(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setBluetooth(List<Network> value) {
        if (bluetooth == null) this.bluetooth = new MutableLiveData<>();
        this.bluetooth.setValue(value);
        conditions.setBluetooth(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setWifi(List<Network> value) {
        if (wifi == null) this.wifi = new MutableLiveData<>();
        this.wifi.setValue(value);
        conditions.setWifi(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setGeofences(List<GeoFence> value) {
        if (geofences == null) this.geofences = new MutableLiveData<>();
        this.geofences.setValue(value);
        conditions.setGeoFences(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setCategories(List<String> value) {
        if (categories == null) this.categories = new MutableLiveData<>();
        this.categories.setValue(value);
        conditions.setNewCategories(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setTags(List<String> value) {
        if (tags == null) {
            this.tags = new MutableLiveData<>();
        }
        tags.setValue(value);

        conditions.setTags(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    public void setBlockedType(int value) {
        if (blockedType == null) {
            this.blockedType = new MutableLiveData<>();
        }
        blockedType.setValue(value);

        conditions.setBlockedType(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    /**
     * The new type is derived only from previousBlockedType via Utils.getConditionsNextBlockType,
     * not from the current LiveData value, so passing a stale value steps from that value instead.
     */
    public void setNextBlockedType(int previousBlockedType) {
        if (blockedType == null) {
            this.blockedType = new MutableLiveData<>();
        }

        int value = Utils.getConditionsNextBlockType(previousBlockedType);
        blockedType.setValue(value);

        conditions.setBlockedType(value);
        if (position != -1) manager.setConditionsItem(conditions, position);
    }

    /**
     * For a new entry (position -1), this is the only way the edited values leave the view model.
     */
    public Conditions getConditions() {
        return conditions;
    }
    //endregion
}
