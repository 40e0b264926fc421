/*
 * Exposes a ManageConditions store's list of Conditions, its size and a working flag as LiveData,
 * and forwards adding, replacing and removing by index straight to the store. setManager must run
 * before any call that touches manager. The block-only flag and the tags type are plain fields
 * that callers set and read; the tags type starts as Conditions.TagsType.APPS.
 */
package com.mw.applockerblocker.viewModel.classes;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.mw.applockerblocker.storage.ManageConditions;

import java.util.List;

public class AbstractConditionsViewModel extends AndroidViewModel {
    private LiveData<Boolean> isWorking;
    private LiveData<List<Conditions>> conditionsList;
    LiveData<Integer> conditionsCount;
    /**
     * Package-private, like conditionsCount, so other classes in this package can reach it without
     * going through getManager.
     */
    ManageConditions manager;
    private boolean isOnlyBlock = false;
    private int tagsType = Conditions.TagsType.APPS;

    public AbstractConditionsViewModel(@NonNull Application application) {
        super(application);
    }

    public void addConditions(Conditions conditions) {
        manager.addConditionsItem(conditions);
    }

    /**
     * Asks the manager once and returns the same LiveData on every later call.
     */
    public LiveData<List<Conditions>> getConditions() {
        if (conditionsList == null) {
            conditionsList = manager.getConditions();
        }
        return conditionsList;
    }

    public LiveData<Integer> getConditionsCount() {
        if (conditionsCount == null) {
            // The count is the size of each list the manager emits, recomputed on every emission
            // while observed.
            conditionsCount = Transformations.map(manager.getConditions(), new Function<List<Conditions>, Integer>() {
                @Override
                public Integer apply(List<Conditions> input) {
                    return input.size();
                }
            });
        }
        return conditionsCount;
    }

    public LiveData<Boolean> getIsWorking() {
        if (isWorking == null) { isWorking = manager.getIsWorking(true); }
        return isWorking;
    }

    public ManageConditions getManager() {
        return manager;
    }

    public int getTagsType() {
        return tagsType;
    }

    public boolean isOnlyBlock() {
        return isOnlyBlock;
    }

    /**
     * Indices here and in setConditionsItem are positions in the list the manager emits, and both
     * calls are passed through unchanged.
     */
    public void removeCondition(int index) {
        manager.removeConditionsItem(index);
    }

    public void setConditionsItem(Conditions conditions, int index) {
        manager.setConditionsItem(conditions, index);
    }

    public void setIsWorking(Boolean isWorking) { manager.setIsWorking(isWorking); }

    public void setManager(ManageConditions manager) { this.manager = manager; }

    public void setOnlyBlock(boolean onlyBlock) { isOnlyBlock = onlyBlock; }

    public void setTagsType(int tagsType) {
        this.tagsType = tagsType;
    }

}
