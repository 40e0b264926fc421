/*
 * Backs the keywords screen: it turns the stored word-to-block-type map from ManageKeywords into a
 * Keyword list, filters that list by a search query and writes edits back. Every edit copies the
 * current mapped list, changes the copy and hands it to setKeywords, which drops FREE words and
 * saves the rest as a map, so the list refreshes through the mapping. Edits read
 * keywordsList.getValue(), so getKeywords or getFilteredKeywordList must have been called and
 * observed first. The on/off switches and the keyword count go straight to the manager, while the
 * current block type lives only here.
 */
package com.mw.applockerblocker.viewModel.keywords;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.mw.applockerblocker.storage.ManageKeywords;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.Utils;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Keyword;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeywordsViewModel extends AndroidViewModel {
    private String Tag = "LockNBlock_KeywordsViewModel";

    private ManageKeywords manager;
    private LiveData<List<Keyword>> keywordsList;
    private LiveData<Boolean> isCardWorking;
    private LiveData<Boolean> isWorking;
    private MutableLiveData<String> query;
    private MediatorLiveData<List<Keyword>> filteredKeywords;
    private MutableLiveData<Integer> currentBlockType;
    private LiveData<Integer> keywordsCount;

    public KeywordsViewModel(@NonNull Application application) {
        super(application);
        this.manager = Storage.getManageKeywords(getApplication());
    }

    /**
     * Null becomes the empty string, so the filter never receives a null query from here.
     */
    public void setQuery(String text) {
        String query = text == null ? "" : text;
        if (this.query == null) this.query = new MutableLiveData<>("");
        this.query.setValue(query);
    }

    //region Public methods
    public LiveData<List<Keyword>> getFilteredKeywordList() {
        // Both sources are created before FilterLiveData because it registers them as sources in
        // its constructor.
        if (keywordsList == null) getKeywords();
        if (query == null) setQuery("");
        if (filteredKeywords == null) {
            filteredKeywords = new FilterLiveData(query, keywordsList);
        }
        return filteredKeywords;
    }

    /**
     * Re-filters whenever either source changes, pairing the new value with the other source's
     * latest value. Before the keyword list has a value, the query observer passes null to
     * Utils.getFilteredKeywords.
     */
    class FilterLiveData extends MediatorLiveData<List<Keyword>> {
        public FilterLiveData(LiveData<String> query, LiveData<List<Keyword>> keywords) {
            addSource(query, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    setValue(Utils.getFilteredKeywords(keywords.getValue(), s));
                }
            });
            addSource(keywords, new Observer<List<Keyword>>() {
                @Override
                public void onChanged(List<Keyword> keywords) {
                    setValue(Utils.getFilteredKeywords(keywords, query.getValue()));
                }
            });
        }
    }

    public LiveData<List<Keyword>> getKeywords() {
        if (keywordsList == null) {
            // Mapped lazily, so the list is rebuilt each time the manager's map changes while the
            // list is observed.
            keywordsList = Transformations.map(manager.getKeywords(), new Function<Map<String, Integer>, List<Keyword>>() {
                @Override
                public List<Keyword> apply(Map<String, Integer> input) {
                    return Utils.GetAllKeywordsWithStatus(input);
                }
            });
        }

        return keywordsList;
    }

    /**
     * Keywords whose type is FREE are left out, so setting a word to FREE removes it from what is
     * saved.
     */
    public void setKeywords(List<Keyword> keywords) {
        List<Keyword> filteredKeywords = new ArrayList<>();
        for (Keyword keyword : keywords) {
            if (keyword.getBlockedType() != BlockedType.FREE) filteredKeywords.add(keyword);
        }
        manager.setKeywords(Utils.KeywordsArrayToMap(filteredKeywords));
    }

    /**
     * Matches by exact, case-sensitive word; removing an absent word still saves the unchanged
     * list.
     */
    public void removeKeyword(String keyword) {
        List<Keyword> tempKeywords = new ArrayList<>();
        for (Keyword item : keywordsList.getValue()) {
            if (!item.getWord().equals(keyword)) {
                tempKeywords.add(item);
            }
        }
        setKeywords(tempKeywords);
    }

    /**
     * A word that is already present leaves storage untouched, even if the new Keyword has another
     * block type. A new word goes at index 0 of the list passed to setKeywords.
     */
    public void addKeyword(Keyword keyword) {
        List<Keyword> tempKeywords = new ArrayList<>(keywordsList.getValue());
        boolean isSet = false;

        for (Keyword item : tempKeywords) {
            if (item.getWord().equals(keyword.getWord())) {
                isSet = true;
            }
        }

        if (!isSet) {
            tempKeywords.add(0, keyword);
            setKeywords(tempKeywords);
        }
    }

    /**
     * Changes the matching Keyword objects in place, since the copied list shares them with the
     * LiveData's list. It saves only when a type actually changed: setting a PROTECTED word to
     * PROTECTED saves nothing, while setting it to FREE saves and setKeywords drops the word.
     */
    public void setBlockedType(String keyword, int blockedType) {
        List<Keyword> tempKeywords = new ArrayList<>(keywordsList.getValue());

        boolean isSet = false;
        for (Keyword item : tempKeywords) {
            if (!item.getWord().equals(keyword)) continue;
            if (item.getBlockedType() == blockedType) continue;
            item.setBlockedType(blockedType);
            isSet = true;
        }

        if (isSet) {
            setKeywords(tempKeywords);
        }
    }

    public LiveData<Integer> getKeywordsCount() {
        if (keywordsCount == null) {
            // Counts entries in the stored map, not the filtered list, so the search query does
            // not affect it.
            keywordsCount = Transformations.map(manager.getKeywords(), new Function<Map<String, Integer>, Integer>() {
                @Override
                public Integer apply(Map<String, Integer> input) {
                    return input.size();
                }
            });
        }
        return keywordsCount;
    }

    public LiveData<Boolean> getIsCardWorking() {
        if (isCardWorking == null) {
            // Cached so repeated calls return the same LiveData; the true argument is passed
            // unchanged to the manager.
            isCardWorking = manager.getIsCardsWorking(true);
        }
        return isCardWorking;
    }

    public void setIsCardWorking(Boolean value) {
        manager.setIsCardsWorking(value);
    }

    public LiveData<Boolean> getIsWorking() {
        if (isWorking == null) {
            isWorking = manager.getIsWorking(true);
        }
        return isWorking;
    }

    public void setIsWorking(Boolean value) {
        manager.setIsWorking(value);
    }

    /**
     * Starts at BlockedType.PROTECTED and is kept only in memory; it is never saved through the
     * manager.
     */
    public MutableLiveData<Integer> getCurrentBlockType() {
        if (currentBlockType == null) {
            currentBlockType = new MutableLiveData<>(BlockedType.PROTECTED);
        }

        return currentBlockType;
    }

    public void setCurrentBlockType(int value) {
        // Created here too, so setting a value before any getter call does not throw.
        if (currentBlockType == null) {
            currentBlockType = new MutableLiveData<>(BlockedType.PROTECTED);
        }

        currentBlockType.setValue(value);
    }

    //endregion
}
