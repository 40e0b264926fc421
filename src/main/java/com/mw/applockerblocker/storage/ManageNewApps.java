package com.mw.applockerblocker.storage;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.mw.applockerblocker.storage.classes.AbstractManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Purpose: To manage new apps
 */

public class ManageNewApps extends AbstractManager
{
	//All apps status
	MutableLiveData<Integer> allAppsStatus;

	//All games status
	MutableLiveData<Integer> allGamesStatus;

	//Is working status
	MutableLiveData<Boolean> isWorking;

	//Managed categories live data
	MutableLiveData<Map<String, Integer>> managedCategories;

	//Initialize constructor
	public ManageNewApps(Context context, String configName)
	{
		super(context, configName);
	}

	/*
	Return last status of all apps
	 */
	public MutableLiveData<Integer> getAllAppsStatus(int value)
	{
		if (allAppsStatus == null)
		{
			// The argument only seeds the LiveData and is overwritten at once by the stored
			// "allapps", which defaults to 0. So the argument never reaches observers.
			allAppsStatus = new MutableLiveData<>(value);
			allAppsStatus.setValue(getInt("allapps", 0));
		}

		return allAppsStatus;
	}

	/*
	Return last status of all games
	 */
	public MutableLiveData<Integer> getAllGamesStatus(int value)
	{
		if (allGamesStatus == null)
		{
			allGamesStatus = new MutableLiveData<>(value);
			// As with all apps, the argument is replaced by the stored "allgames", which defaults
			// to 0.
			allGamesStatus.setValue(getInt("allgames", 0));
		}

		return allGamesStatus;
	}

	/*
	Return last status of actions
	 */
	public MutableLiveData<Boolean> getIsWorking(boolean value)
	{
		if (isWorking == null)
		{
			isWorking = new MutableLiveData<>(true);
			// Unlike the status getters, here the argument is the default used when "isworking" is
			// not stored.
			isWorking.setValue(getBoolean("isworking", value));
		}

		return isWorking;
	}

	/*
	Return actions and its values
	 */
	public MutableLiveData<Map<String, Integer>> getManagedCategories()
	{
		if (managedCategories == null)
		{
			managedCategories = new MutableLiveData<>(new HashMap<>());
			// The empty starting map is replaced by the stored "categories", or an empty HashMap
			// if none is stored. A HashMap keeps no key order.
			managedCategories.setValue(getStringIntegerMap("categories", new HashMap<>()));
		}

		return managedCategories;
	}

	/*
	Set status of all apps
	 */
	public void setAllAppsStatus(int value)
	{
		if (allAppsStatus == null)
			allAppsStatus = new MutableLiveData<>(0);

		// setValue must run on the main thread. The live value changes before it is persisted.
		allAppsStatus.setValue(value);
		setInt("allapps", value);
	}

	/*
	Set status of all games
	 */
	public void setAllGamesStatus(int value)
	{
		if (allGamesStatus == null)
			allGamesStatus = new MutableLiveData<>(0);

		allGamesStatus.setValue(value);
		setInt("allgames", value);
	}

	/*
	Set is working status
	 */
	public void setIsWorking(boolean value)
	{
		if (isWorking == null)
			isWorking = new MutableLiveData<>(true);

		isWorking.setValue(value);
		setBoolean("isworking", value);
	}

	/*
	Set actions and its values
	 */
	public void setManagedCategories(Map<String, Integer> managedCategoriesMap)
	{
		if (managedCategories == null)
			managedCategories = new MutableLiveData<>(new HashMap<>());

		managedCategories.setValue(managedCategoriesMap);
		// The whole map is written under "categories" and replaces what was stored before.
		setStringIntegerMap("categories", managedCategoriesMap);
	}
}
