package com.mw.applockerblocker.storage;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.mw.applockerblocker.storage.classes.AbstractManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Purpose: To manage keywords
 */

public class ManageKeywords extends AbstractManager
{
	//Is working keywords check in browsers
	MutableLiveData<Boolean> isWorking;

	//Keywords list live data
	MutableLiveData<Map<String, Integer>> keywordsList;

	//Is keywords cards blocking working
	MutableLiveData<Boolean> isCardsWorking;

	//Initialize constructor
	public ManageKeywords(Context context, String configName)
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
	Return last state of keyword search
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
	Save loaded keywords to live data variable
	 */
	public MutableLiveData<Map<String, Integer>> getKeywords()
	{
		if (keywordsList == null)
		{
			keywordsList = new MutableLiveData<>();
			// When no keywords are stored, the starting value is an empty ordered map.
			keywordsList.setValue(getStringIntegerMap("keywords", new LinkedHashMap<>()));
		}

		return keywordsList;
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
	Set is keyword search working
	 */
	public void setIsWorking(boolean value)
	{
		if (isWorking == null)
			isWorking = new MutableLiveData<>(true);

		isWorking.setValue(value);
		setBoolean("isworking", value);
	}

	/*
	Save keywords to live data variable and permanent storage
	 */
	public void setKeywords(Map<String, Integer> keywordsMap)
	{
		if (keywordsList == null)
			keywordsList = new MutableLiveData<>();

		// LiveData keeps this map by reference. Later changes to it show in the live value but
		// reach storage only on the next setKeywords call.
		keywordsList.setValue(keywordsMap);
		setStringIntegerMap("keywords", keywordsMap);
	}
}
