/*
 * Keeps app-wide settings as one MutableLiveData per setting, each created on first use and seeded
 * from the value that AbstractManager's getInt, getBoolean or getString returns for its key, so
 * screens can observe the same value that storage holds. Each setter pushes the new value into
 * that LiveData and then writes it under the same key, so the two stay in step as long as writes
 * go through these setters. The LiveData objects are cached per instance; a second
 * ManageAppSettings on the same config name starts from whatever storage holds at that moment.
 */
package com.mw.applockerblocker.storage;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.mw.applockerblocker.storage.classes.AbstractManager;
import com.mw.applockerblocker.storage.classes.BlockWindowType;
import com.mw.applockerblocker.storage.classes.Consts;
import com.mw.applockerblocker.utils.Utils;

/**
 * Purpose: To manage app settings
 */

public class ManageAppSettings extends AbstractManager
{
	//Trial start time, 0 while not known yet
	MutableLiveData<Integer> trialTime;

	//Is subscription paid
	MutableLiveData<Boolean> isPaid;

	//Lock password
	MutableLiveData<String> password;

	//Lock window type (0 pattern, 1 PIN, 2 password) and block window type (3 block page, 4 error page)
	MutableLiveData<Integer> lockWindowType, blockWindowType;

	//Time of lock after too many wrong passwords, and how long it lasts
	MutableLiveData<Integer> lockedTime, passwordLimitLockTime;

	//Wrong password attempts limits, 0 is off
	MutableLiveData<Integer> passwordAttemptsLimit, historyTakePhotosPasswordAttempts;

	//Alarm, firewall and uninstall protection statuses
	MutableLiveData<Boolean> isAlarmSound, isFirewallRunning, isUninstallProtected;

	//History settings
	MutableLiveData<Boolean> isShowHistoryWrongPasswords, isWriteHistoryWrongPasswords, isWriteHistoryBlocks,
			isWriteHistoryProtects, isWriteHistoryRemoveAttempts, isWriteHistoryOpens, isWriteHistoryNotifications;

	//Initialize constructor
	public ManageAppSettings(Context context, String configName)
	{
		// configName is handed to AbstractManager, and every getX and setX call below reads or
		// writes under it; the only state this class adds is the cached LiveData fields.
		super(context, configName);
	}

	/*
	Getters. Each LiveData is built with its stored value, so it is never null and may be created on
	any thread.
	 */
	public MutableLiveData<Integer> getTrialTime()
	{
		// Storage is read only on the first call; later calls return the same object, so a value
		// written under this key without going through setTrialTime is not seen here.
		if (trialTime == null)
			trialTime = new MutableLiveData<>(getInt(Consts.Keys.TRIAL_TIME, 0));

		return trialTime;
	}

	public MutableLiveData<Boolean> isPaid()
	{
		if (isPaid == null)
			isPaid = new MutableLiveData<>(getBoolean(Consts.Keys.IS_PAID, false));

		return isPaid;
	}

	public MutableLiveData<String> getPassword()
	{
		if (password == null)
			password = new MutableLiveData<>(getString(Consts.Keys.PASSWORD, ""));

		return password;
	}

	public MutableLiveData<Integer> getLockWindowType()
	{
		// Read from Consts.Keys.BLOCK_WINDOW_TYPE, the same key setLockWindowType writes; when
		// nothing is stored it starts at BlockWindowType.PATTERN_WINDOW.
		if (lockWindowType == null)
			lockWindowType = new MutableLiveData<>(getInt(Consts.Keys.BLOCK_WINDOW_TYPE, BlockWindowType.PATTERN_WINDOW));

		return lockWindowType;
	}

	public MutableLiveData<Integer> getBlockWindowType()
	{
		// Read from Consts.Keys.BLOCK_BLOCK_WINDOW_TYPE, the key setBlockWindowType writes, with
		// BlockWindowType.BLOCK_WINDOW when nothing is stored.
		if (blockWindowType == null)
			blockWindowType = new MutableLiveData<>(getInt(Consts.Keys.BLOCK_BLOCK_WINDOW_TYPE, BlockWindowType.BLOCK_WINDOW));

		return blockWindowType;
	}

	public MutableLiveData<Integer> getLockedTime()
	{
		if (lockedTime == null)
			lockedTime = new MutableLiveData<>(getInt(Consts.Keys.LOCKED_TIME, 0));

		return lockedTime;
	}

	public MutableLiveData<Integer> getPasswordLimitLockTime()
	{
		// Defaults to 60 when nothing is stored, while the other integer settings here default to
		// 0 or to a BlockWindowType constant.
		if (passwordLimitLockTime == null)
			passwordLimitLockTime = new MutableLiveData<>(getInt(Consts.Keys.PASSWORD_LIMIT_LOCK_TIME, 60));

		return passwordLimitLockTime;
	}

	public MutableLiveData<Integer> getPasswordAttemptsLimit()
	{
		if (passwordAttemptsLimit == null)
			passwordAttemptsLimit = new MutableLiveData<>(getInt(Consts.Keys.PASSWORD_ATTEMPTS_LIMIT, 0));

		return passwordAttemptsLimit;
	}

	public MutableLiveData<Integer> getHistoryTakePhotosPasswordAttempts()
	{
		if (historyTakePhotosPasswordAttempts == null)
			historyTakePhotosPasswordAttempts = new MutableLiveData<>(getInt(Consts.Keys.TAKE_PHOTO_PASSWORD_ATTEMPTS, 0));

		return historyTakePhotosPasswordAttempts;
	}

	public MutableLiveData<Boolean> isAlarmSound()
	{
		if (isAlarmSound == null)
			isAlarmSound = new MutableLiveData<>(getBoolean(Consts.Keys.IS_ALARM_SOUND, false));

		return isAlarmSound;
	}

	public MutableLiveData<Boolean> isFirewallRunning()
	{
		if (isFirewallRunning == null)
			isFirewallRunning = new MutableLiveData<>(getBoolean(Consts.Keys.IS_FIREWALL_RUNNING, false));

		return isFirewallRunning;
	}

	public MutableLiveData<Boolean> isUnistallProtected()
	{
		if (isUninstallProtected == null)
			isUninstallProtected = new MutableLiveData<>(getBoolean(Consts.Keys.IS_UNINSTALL_PROTECTED, false));

		return isUninstallProtected;
	}

	public MutableLiveData<Boolean> isShowHistoryWrongPasswords()
	{
		if (isShowHistoryWrongPasswords == null)
			isShowHistoryWrongPasswords = new MutableLiveData<>(getBoolean(Consts.Keys.IS_SHOW_WRONG_PASSWORD, false));

		return isShowHistoryWrongPasswords;
	}

	public MutableLiveData<Boolean> isWriteHistoryWrongPasswords()
	{
		// Wrong passwords, blocks, protects, remove attempts and notifications are written to
		// history by default (true); opens and showing wrong passwords default to false.
		if (isWriteHistoryWrongPasswords == null)
			isWriteHistoryWrongPasswords = new MutableLiveData<>(getBoolean(Consts.Keys.IS_WRITE_WRONG_PASSWORD, true));

		return isWriteHistoryWrongPasswords;
	}

	public MutableLiveData<Boolean> isWriteHistoryBlocks()
	{
		if (isWriteHistoryBlocks == null)
			isWriteHistoryBlocks = new MutableLiveData<>(getBoolean(Consts.Keys.IS_WRITE_BLOCK, true));

		return isWriteHistoryBlocks;
	}

	public MutableLiveData<Boolean> isWriteHistoryProtects()
	{
		if (isWriteHistoryProtects == null)
			isWriteHistoryProtects = new MutableLiveData<>(getBoolean(Consts.Keys.IS_WRITE_PROTECT, true));

		return isWriteHistoryProtects;
	}

	public MutableLiveData<Boolean> isWriteHistoryRemoveAttempts()
	{
		if (isWriteHistoryRemoveAttempts == null)
			isWriteHistoryRemoveAttempts = new MutableLiveData<>(getBoolean(Consts.Keys.IS_WRITE_REMOVES, true));

		return isWriteHistoryRemoveAttempts;
	}

	public MutableLiveData<Boolean> isWriteHistoryOpens()
	{
		if (isWriteHistoryOpens == null)
			isWriteHistoryOpens = new MutableLiveData<>(getBoolean(Consts.Keys.IS_WRITE_OPEN, false));

		return isWriteHistoryOpens;
	}

	public MutableLiveData<Boolean> isWriteHistoryNotifications()
	{
		if (isWriteHistoryNotifications == null)
			isWriteHistoryNotifications = new MutableLiveData<>(getBoolean(Consts.Keys.IS_WRITE_NOTIFICATIONS, true));

		return isWriteHistoryNotifications;
	}

	/*
	Return first start time, 0 when not saved yet
	 */
	public int getInstalledTime()
	{
		// Not cached as LiveData: each call reads storage again, so it reflects the latest
		// setInstalledTime.
		return getInt(Consts.Keys.INSTALLED_TIME, 0);
	}

	/*
	Setters. The live value changes first, then storage. setValue must run on the main thread.
	 */
	public void setTrialTime(int value)
	{
		// LiveData.setValue throws IllegalStateException off the main thread, and it does so
		// before setInt, so a call from a worker thread saves nothing.
		getTrialTime().setValue(value);
		setInt(Consts.Keys.TRIAL_TIME, value);
	}

	/*
	Called from billing callbacks on worker threads too, where the value is posted
	 */
	public void setIsPaid(boolean value)
	{
		// On the main thread setValue updates observers at once; from any other thread postValue
		// hands the value to the main looper, so isPaid().getValue() can still return the old
		// value right after this call. Storage is written straight away in both cases.
		if (Looper.myLooper() == Looper.getMainLooper())
			isPaid().setValue(value);
		else
			isPaid().postValue(value);
		setBoolean(Consts.Keys.IS_PAID, value);
	}

	public void setPassword(String value)
	{
		getPassword().setValue(value);
		setString(Consts.Keys.PASSWORD, value);
	}

	public void setLockWindowType(int value)
	{
		// Writes the key that getLockWindowType reads, keeping the live value and the stored one
		// paired.
		getLockWindowType().setValue(value);
		setInt(Consts.Keys.BLOCK_WINDOW_TYPE, value);
	}

	public void setBlockWindowType(int value)
	{
		getBlockWindowType().setValue(value);
		setInt(Consts.Keys.BLOCK_BLOCK_WINDOW_TYPE, value);
	}

	public void setLockedTime(int value)
	{
		// Saved as a plain int, so a later ManageAppSettings reads the same locked time back
		// through getLockedTime.
		getLockedTime().setValue(value);
		setInt(Consts.Keys.LOCKED_TIME, value);
	}

	public void setPasswordLimitLockTime(int value)
	{
		getPasswordLimitLockTime().setValue(value);
		setInt(Consts.Keys.PASSWORD_LIMIT_LOCK_TIME, value);
	}

	public void setPasswordAttemptsLimit(int value)
	{
		getPasswordAttemptsLimit().setValue(value);
		setInt(Consts.Keys.PASSWORD_ATTEMPTS_LIMIT, value);
	}

	public void setHistoryTakePhotosPasswordAttempts(int value)
	{
		getHistoryTakePhotosPasswordAttempts().setValue(value);
		setInt(Consts.Keys.TAKE_PHOTO_PASSWORD_ATTEMPTS, value);
	}

	public void setIsAlarmSound(boolean value)
	{
		isAlarmSound().setValue(value);
		setBoolean(Consts.Keys.IS_ALARM_SOUND, value);
	}

	public void setIsFirewallRunning(boolean value)
	{
		isFirewallRunning().setValue(value);
		setBoolean(Consts.Keys.IS_FIREWALL_RUNNING, value);
	}

	public void setIsUninstallProtected(boolean value)
	{
		isUnistallProtected().setValue(value);
		setBoolean(Consts.Keys.IS_UNINSTALL_PROTECTED, value);
	}

	public void setIsShowHistoryWrongPasswords(boolean value)
	{
		isShowHistoryWrongPasswords().setValue(value);
		setBoolean(Consts.Keys.IS_SHOW_WRONG_PASSWORD, value);
	}

	public void setIsWriteHistoryWrongPasswords(boolean value)
	{
		isWriteHistoryWrongPasswords().setValue(value);
		setBoolean(Consts.Keys.IS_WRITE_WRONG_PASSWORD, value);
	}

	public void setIsWriteHistoryBlocks(boolean value)
	{
		isWriteHistoryBlocks().setValue(value);
		setBoolean(Consts.Keys.IS_WRITE_BLOCK, value);
	}

	public void setIsWriteHistoryProtects(boolean value)
	{
		isWriteHistoryProtects().setValue(value);
		setBoolean(Consts.Keys.IS_WRITE_PROTECT, value);
	}

	public void setIsWriteHistoryRemoveAttempts(boolean value)
	{
		isWriteHistoryRemoveAttempts().setValue(value);
		setBoolean(Consts.Keys.IS_WRITE_REMOVES, value);
	}

	public void setIsWriteHistoryOpens(boolean value)
	{
		isWriteHistoryOpens().setValue(value);
		setBoolean(Consts.Keys.IS_WRITE_OPEN, value);
	}

	public void setIsWriteHistoryNotifications(boolean value)
	{
		isWriteHistoryNotifications().setValue(value);
		setBoolean(Consts.Keys.IS_WRITE_NOTIFICATIONS, value);
	}

	/*
	Save first start time
	 */
	public void setInstalledTime()
	{
		// Each call overwrites the previous time with the current Utils.GetUnixTime(), so
		// getInstalledTime returns the time of the latest call.
		setInt(Consts.Keys.INSTALLED_TIME, Utils.GetUnixTime());
	}

	/*
	Test flag, only stored
	 */
	public void setIsTest(boolean value)
	{
		// Has no getter or LiveData here, so the flag is reachable only through storage under
		// Consts.Keys.IS_TEST.
		setBoolean(Consts.Keys.IS_TEST, value);
	}
}
