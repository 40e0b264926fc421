package com.mw.applockerblocker.storage;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.mw.applockerblocker.storage.classes.AbstractManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Purpose: To manage apps and their blocked types
 */

public class ManageApps extends AbstractManager
{
	//Is apps check working
	MutableLiveData<Boolean> isWorking;

	//Managed apps live data
	MutableLiveData<Map<String, Integer>> managedApps;

	//Is apps cards blocking working
	MutableLiveData<Boolean> isCardsWorking;

	//Initialize constructor
	public ManageApps(Context context, String configName)
	{
		super(context, configName);
	}

	/*
	Return last state of cards blocking
	 */
	public MutableLiveData<Boolean> getIsCardsWorking(boolean value)
	{
		if (isCardsWorking == null)
		{
			isCardsWorking = new MutableLiveData<>(true);
			// The stored "iscardworking" value replaces the initial true. The argument only
			// applies when nothing is stored.
			isCardsWorking.setValue(getBoolean("iscardworking", value));
		}

		return isCardsWorking;
	}

	/*
	Return last state of apps check
	 */
	public MutableLiveData<Boolean> getIsWorking(boolean value)
	{
		if (isWorking == null)
		{
			isWorking = new MutableLiveData<>(true);
			isWorking.setValue(getBoolean("isworking", value));
		}

		return isWorking;
	}

	/*
	Save loaded apps to live data variable
	 */
	public MutableLiveData<Map<String, Integer>> getManagedApps()
	{
		if (managedApps == null)
		{
			// When no apps are stored, the starting value is an empty ordered map.
			managedApps = new MutableLiveData<>(getStringIntegerMap("apps", new LinkedHashMap<>()));
		}

		return managedApps;
	}

	/*
	Post apps from a worker thread and save them to permanent storage
	 */
	public void postManagedApps(Map<String, Integer> appsMap)
	{
		getManagedApps().postValue(appsMap);
		setStringIntegerMap("apps", appsMap);
	}

	/*
	Set is cards blocking working
	 */
	public void setIsCardsWorking(boolean value)
	{
		if (isCardsWorking == null)
			isCardsWorking = new MutableLiveData<>(true);

		// setValue must run on the main thread. The live value changes first, then storage.
		isCardsWorking.setValue(value);
		setBoolean("iscardworking", value);
	}

	/*
	Set is apps check working
	 */
	public void setIsWorking(boolean value)
	{
		if (isWorking == null)
			isWorking = new MutableLiveData<>(true);

		isWorking.setValue(value);
		setBoolean("isworking", value);
	}

	/*
	Save apps to live data variable and permanent storage
	 */
	public void setManagedApps(Map<String, Integer> appsMap)
	{
		getManagedApps().setValue(appsMap);
		setStringIntegerMap("apps", appsMap);
	}
}
