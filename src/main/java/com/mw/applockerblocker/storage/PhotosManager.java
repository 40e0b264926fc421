package com.mw.applockerblocker.storage;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * Purpose: To manage photos storage
 */

public class PhotosManager
{
	//Photos actions debug tag
	String Tag = "LockNBlock_PhotosManager";

	//Context for actions access
	Context context;

	//Photos folder path
	String folderPath;


	//Initialize constructor
	public PhotosManager(Context context)
	{
		this.context = context;
	}

	/*
	Create directory for photos and return its free file
	 */
	public File getPhotoFile()
	{
		File result;

		// folderPath is set again on every call.
		folderPath = context.getFilesDir() + "/photos/";

		try
		{
			File folder = new File(folderPath);

			if (!folder.exists())
				folder.mkdir();

			// The file is named after the current time and is not created here. Two calls that get
			// the same time return the same file.
			result = new File(folderPath, Integer.toString(Utils.GetUnixTime()));
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);

			// The method returns null on failure, so callers must check.
			result = null;
		}

		return result;
	}

	/*
	Remove photos that not present in history
	 */
	public void removePhotoFiles(List<String> photosList)
	{
		try
		{
			for (String filePath : photosList)
			{
				File file = new File(filePath);

				// A failed delete is only logged and the loop goes on. A null path throws and
				// stops the rest.
				if (!file.delete())
					Log.i(Tag, "File not deleted: " + filePath);
			}
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.i(Tag, e.toString());
		}
	}
}
