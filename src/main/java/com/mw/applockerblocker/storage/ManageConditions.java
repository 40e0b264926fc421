package com.mw.applockerblocker.storage;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.storage.classes.AbstractManager;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Purpose: To keep conditions management easy. Added or remove conditions from list
 */

public class ManageConditions extends AbstractManager
{
	//Managed conditions live data
	MutableLiveData<List<Conditions>> managedConditions;

	//Is conditions checking working
	MutableLiveData<Boolean> isWorking;

	//Loging tag
	String Tag = "LockNBlock_ManageConditions";

	//Initialize constructor
	public ManageConditions(Context context, String configName)
	{
		// configName picks the storage file, so each ManageConditions instance keeps its own
		// "conditions" and "isworking" entries.
		super(context, configName);
	}

	/*
	Add new condition
	 */
	public void addConditionsItem(Conditions conditions)
	{
		try
		{
			// Loads the stored list first, so the new item joins the saved conditions instead of
			// an empty list.
			if (managedConditions == null)
				getConditions();

			List<Conditions> conditionsList = managedConditions.getValue();
			// Newest condition goes to index 0. The list held by the LiveData is changed in place
			// before the new value is posted.
			conditionsList.add(0, conditions);

			setConditions(conditionsList);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}
	}

	/*
    Load selected conditions
     */
	public MutableLiveData<List<Conditions>> getConditions()
	{
		if (managedConditions == null)
		{
			managedConditions = new MutableLiveData<>(new ArrayList<>());
			// The empty starting list is replaced at once by the stored conditions. A failed load
			// gives an empty or partial list, never null.
			managedConditions.setValue(getJsonConditions());
		}

		return managedConditions;
	}

	/*
	Return is conditions checking working
	 */
	public MutableLiveData<Boolean> getIsWorking(boolean value)
	{
		if (isWorking == null)
		{
			isWorking = new MutableLiveData<>(true);
			// The stored "isworking" value wins. The argument is only the default used when
			// nothing is stored, and the initial true is overwritten at once.
			isWorking.setValue(getBoolean("isworking", value));
		}

		return isWorking;
	}

	/*
	Load conditions objects from json array, for further conditions operations.
	 */
	public ArrayList<Conditions> getJsonConditions()
	{
		ArrayList<Conditions> conditionsList = new ArrayList<>();

		try
		{
			// A missing key yields an empty array. If one entry fails to parse, the loop stops and
			// only the entries before it are returned.
			JSONArray conditions = getJsonArray("conditions", new JSONArray());

			for (int i = 0; i < conditions.length(); i++)
			{
				JSONObject jsonCondition = conditions.getJSONObject(i);

				Conditions condition = new Conditions(jsonCondition);
				conditionsList.add(condition);
			}
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}

		return conditionsList;
	}

	/*
	Conditions item removal
	 */
	public void removeConditionsItem(int index)
	{
		try
		{
			if (managedConditions == null)
				getConditions();

			List<Conditions> conditionsList = managedConditions.getValue();
			// This is remove by position. An out-of-range index throws, gets logged, and nothing
			// is saved.
			conditionsList.remove(index);

			setConditions(conditionsList);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}
	}

	/*
	Save selected conditions as json array, for further conditions operations.
	 */
	public void saveJsonConditions(List<Conditions> conditionsList)
	{
		try
		{
			JSONArray conditionsJson = new JSONArray();

			for (Conditions conditions : conditionsList)
			{
				JSONObject jsonCondition = conditions.getJsonObject();

				// Conditions whose JSON is null are left out of storage, so the saved count can be
				// lower than the live list.
				if (jsonCondition != null)
					conditionsJson.put(jsonCondition);
			}

			setJsonArray("conditions", conditionsJson);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}
	}

	/*
    Set conditions objects and save changes in storage
     */
	public void setConditions(List<Conditions> conditionsList)
	{
		if (managedConditions == null)
			managedConditions = new MutableLiveData<>(new ArrayList<>());

		// On the main thread the value is set at once, so an edit right after reads the new list.
		// Elsewhere it is posted: observers hear of it later, while the save below runs at once.
		if (Looper.myLooper() == Looper.getMainLooper())
			managedConditions.setValue(conditionsList);
		else
			managedConditions.postValue(conditionsList);
		saveJsonConditions(conditionsList);
	}

	/*
	Updating condition
	 */
	public void setConditionsItem(Conditions conditions, int index)
	{
		try
		{
			if (managedConditions == null)
				getConditions();

			List<Conditions> conditionsList = managedConditions.getValue();
			conditionsList.set(index, conditions);

			setConditions(conditionsList);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}
	}

	/*
	Set is conditions checking working
	 */
	public void setIsWorking(boolean value)
	{
		if (isWorking == null)
			isWorking = new MutableLiveData<>(true);

		// setValue must run on the main thread. The live value changes before it is persisted.
		isWorking.setValue(value);
		setBoolean("isworking", value);
	}
}
