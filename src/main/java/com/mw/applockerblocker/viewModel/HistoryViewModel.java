/*
 * Holds the usage history for a screen and exposes a copy narrowed by an app-name query and a set
 * of history types. The full list (loaded once from ManageHistory with app labels filled in) and
 * the two query values each live in their own MutableLiveData. An inner MediatorLiveData watches
 * all three and recomputes through Utils.getFilteredHistory whenever one changes. Fields are
 * created lazily, so getFilteredHistoryList builds the sources before the mediator that reads
 * them.
 */
package com.mw.applockerblocker.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.classes.History;

import java.util.ArrayList;
import java.util.List;

public class HistoryViewModel extends AndroidViewModel {

    /**
     * Field initializers run after the super call, so getApplication already returns the
     * application here.
     */
    ManageHistory manager = new ManageHistory(getApplication());

    MutableLiveData<String> queryAppName;
    MutableLiveData<List<Integer>> queryTypes;
    MutableLiveData<List<History>> historyList;
    MutableLiveData<List<History>> filteredHistoryList;

    public HistoryViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<History>> getFilteredHistoryList()
    {
        // The defaults are an empty query and an empty type list, which Utils.getFilteredHistory
        // treats as no filter, so the first emission is the full history.
        if(historyList == null) getHistory();
        if(queryAppName == null) setQueryAppName("");
        if(queryTypes == null) setQueryTypes(new ArrayList<>());
        if (filteredHistoryList == null)
        {
            filteredHistoryList = new FilterLiveData(queryAppName, queryTypes, historyList);
        }
        return filteredHistoryList;
    }

    /**
     * Each observer recomputes from its own new value plus the current values of the other two
     * sources, so a change to any one input refreshes the result.
     */
    class FilterLiveData extends MediatorLiveData<List<History>>
    {
        public FilterLiveData(MutableLiveData<String> queryAppName, MutableLiveData<List<Integer>> queryTypes, MutableLiveData<List<History>> historyList)
        {
            addSource(queryAppName, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    setValue(Utils.getFilteredHistory(historyList.getValue(),s, queryTypes.getValue()));
                }
            });

            addSource(historyList, new Observer<List<History>>() {
                @Override
                public void onChanged(List<History> histories) {
                    setValue(Utils.getFilteredHistory(histories, queryAppName.getValue(), queryTypes.getValue()));
                }
            });

            addSource(queryTypes, new Observer<List<Integer>>() {
                @Override
                public void onChanged(List<Integer> types) {
                    setValue(Utils.getFilteredHistory(historyList.getValue(), queryAppName.getValue(), types));
                }
            });
        }
    }

    public MutableLiveData<List<History>> getHistory()
    {
        if (historyList == null)
        {
            historyList = new MutableLiveData<>();
            // Labels are resolved only when the list is first created; later setHistory calls
            // publish and store the list exactly as given.
            historyList.setValue(Utils.getHistoryWithAppNames(getApplication(), manager.getHistory()));
        }
        return historyList;
    }
    public void setHistory(List<History> history)
    {
        if (historyList == null) historyList = new MutableLiveData<>();
        historyList.setValue(history);
        // LiveData.setValue must run on the main thread, so this method and the two query setters
        // are for main-thread callers.
        manager.setHistory(history);
    }

    public void setQueryAppName(String queryAppName)
    {
        if (this.queryAppName == null) this.queryAppName = new MutableLiveData<>();
        this.queryAppName.setValue(queryAppName);
    }

    public void setQueryTypes(List<Integer> queryTypes)
    {
        if (this.queryTypes == null) this.queryTypes = new MutableLiveData<>();
        this.queryTypes.setValue(queryTypes);
    }
}
