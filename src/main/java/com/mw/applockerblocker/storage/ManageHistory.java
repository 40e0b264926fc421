package com.mw.applockerblocker.storage;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.storage.classes.AbstractManager;
import com.mw.applockerblocker.storage.classes.History;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Purpose: To manage history data
 */

public class ManageHistory extends AbstractManager
{
	//Debug logging tag
	String Tag = "LockNBlock_ManageHistory";

	//Maximum number of kept history items
	int historyLimit = 300;

	//Initialize constructor
	public ManageHistory(Context context)
	{
		// History always lives in "ManageHistory.data". Changing the name starts from an empty
		// history.
		super(context,"ManageHistory.data");
	}


	/*
	Add new history item to list
	 */
	public void addToHistory(History activity)
	{
		// Every call reads and parses storage again, because no list is cached.
		List<History> historyList = getHistory();
		historyList.add(0, activity);

		setHistory(historyList);
	}

	/*
	Return to call level saved history data
	 */
	public List<History> getHistory()
	{
		List<History> list;

		list = new ArrayList<>();

		try
		{
			JSONArray historyJsonArray = getJsonArray("history", new JSONArray());

			for (int i = 0; i < historyJsonArray.length(); i++)
			{
				JSONObject history = historyJsonArray.getJSONObject(i);
				// A missing key or a non-integer time stops the loop. Entries read before it are
				// still returned.
				list.add(new History(
						history.getString(History.getPkgKey()),
						history.getInt(History.getTimeKey()),
						history.getInt(History.getTypeKey()),
						history.getString(History.getPayloadKey())
				));
			}
		}
		catch (Exception e)
		{
			// In case if storage is corrupted
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}

		return list;
	}

	/*
	Remove old history objects and save new history list
	 */
	public void setHistory(List<History> history)
	{
		try
		{
			JSONArray historyJson = new JSONArray();

			List<String> photosToRemove = new ArrayList<>();

			for (int i = 0; i < history.size(); i++)
			{
				History item = history.get(i);

				// Only the first 300 items, the newest since new items are prepended, are saved.
				// With 301 items, index 300 is dropped.
				if (i < historyLimit)
				{
					JSONObject jsonActivity = new JSONObject("{}");
					jsonActivity.put(History.getPkgKey(), item.getPkg());
					jsonActivity.put(History.getTimeKey(), item.getTime());
					jsonActivity.put(History.getTypeKey(), item.getType());
					jsonActivity.put(History.getPayloadKey(), item.getPayload());

					historyJson.put(jsonActivity);
				}
				else
				{
					// Dropped items of type 4 carry a file path in their payload, and that file is
					// deleted along with them.
					if (item.getType() == History.PHOTO)
						photosToRemove.add(item.getPayload());
				}
			}

			if (photosToRemove.size() > 0)
			{
				// Files are deleted before the array is written, so a failed write still leaves
				// them removed.
				PhotosManager photosManager = new PhotosManager(getContext());
				photosManager.removePhotoFiles(photosToRemove);
			}

			setJsonArray("history", historyJson);
		}
		catch (Exception e)
		{
			// In case if json creation or storage access failed
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}
	}
}
