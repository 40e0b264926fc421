/*
 * Holds the active keyword map, keyword to integer value, for text matching by the accessibility
 * service. startObserve combines the keyword manager's two flags, the conditions flag, the keyword
 * map and the conditions list through CombinedWords and Utils.getObservingTags, and each result
 * replaces keywords. checkAppTags then scans text against that map, and stopObserve detaches the
 * forever observer. Unlike ObserveApps it does no pruning and has no VPN callback.
 */
package com.mw.applockerblocker.services.accessibility.Observers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.storage.ManageKeywords;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObserveKeywords {
    LiveData<Map<String, Integer>> combinedWordsLiveData;
    Observer<Map<String, Integer>> keywordsObserver;
    /**
     * Empty until the first delivery, so checkAppTags returns 0 and isWorking is false before
     * then.
     */
    Map<String, Integer> keywords = new LinkedHashMap<>();

    ManageKeywords manager;
    ManageConditions conditionsManager;

    String Tag = "LockNBlock_KeywordsObserver";

    ObserveKeywords(ManageKeywords manager, ManageConditions conditionsManager) {
        this.manager = manager;
        this.conditionsManager = conditionsManager;
    }

    /**
     * Returns the value of the first keyword, in map iteration order, found as a substring of the
     * lower-cased text (keywords are stored lower case). It returns 0 when none match or nothing
     * is observed. Example: with {"ab"=2, "b"=3} in that order, "ABc" gives 2.
     */
    public int checkAppTags(String text) {
        int output = 0;

        // text is only read when keywords exist, so with an empty map a null text still returns 0.
        if (isWorking()) {
            for (Map.Entry<String, Integer> keyword : keywords.entrySet()) {
                // toLowerCase() uses the default locale and is applied to the whole text for each
                // keyword tried.
                if (text.toLowerCase().contains(keyword.getKey())) {
                    output = keyword.getValue();
                    break;
                }
            }
        }

        return output;
    }

    public Map<String, Integer> getKeywords() {
        return keywords;
    }

    public boolean isWorking() {
        return keywords.size() > 0;
    }

    public void startObserve() {
        // As in ObserveApps, getIsCardsWorking goes into the parameter named isWorking and
        // getIsWorking into isWordsWorking.
        combinedWordsLiveData = new CombinedWords(manager.getIsCardsWorking(true), manager.getIsWorking(true), conditionsManager.getIsWorking(true), manager.getKeywords(), conditionsManager.getConditions());
        keywordsObserver = new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> managedKeywords) {
                // Replaces the reference without copying it, so a map returned earlier by
                // getKeywords is the one that was current at that time.
                keywords = managedKeywords;
            }
        };

        // Needs the main thread; the observer stays active until stopObserve removes it.
        combinedWordsLiveData.observeForever(keywordsObserver);
    }

    public void stopObserve() {
        // Does nothing if startObserve never ran.
        if (keywordsObserver != null) combinedWordsLiveData.removeObserver(keywordsObserver);
    }

    /**
     * Same merge as ObserveApps.CombinedApps: any emitting source triggers a recompute from its
     * new value and the others' current values, which are null for any that have not emitted.
     */
    class CombinedWords extends MediatorLiveData<Map<String, Integer>> {
        public CombinedWords(LiveData<Boolean> isWorking, LiveData<Boolean> isWordsWorking, LiveData<Boolean> isConditionsWorking, LiveData<Map<String, Integer>> managedKeywords, LiveData<List<Conditions>> managedConditions) {
            addSource(isWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isServiceWorking) {
                    setValue(Utils.getObservingTags(isServiceWorking, isWordsWorking.getValue(), isConditionsWorking.getValue(), managedKeywords.getValue(), managedConditions.getValue()));
                }
            });

            addSource(isWordsWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isWordsWorking) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isWordsWorking, isConditionsWorking.getValue(), managedKeywords.getValue(), managedConditions.getValue()));
                }
            });

            addSource(isConditionsWorking, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isConditionsWorking) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isWordsWorking.getValue(), isConditionsWorking, managedKeywords.getValue(), managedConditions.getValue()));
                }
            });

            addSource(managedKeywords, new Observer<Map<String, Integer>>() {
                @Override
                public void onChanged(Map<String, Integer> managedKeywords) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isWordsWorking.getValue(), isConditionsWorking.getValue(), managedKeywords, managedConditions.getValue()));
                }
            });

            addSource(managedConditions, new Observer<List<Conditions>>() {
                @Override
                public void onChanged(List<Conditions> managedConditions) {
                    setValue(Utils.getObservingTags(isWorking.getValue(), isWordsWorking.getValue(), isConditionsWorking.getValue(), managedKeywords.getValue(), managedConditions));
                }
            });

        }
    }
}
