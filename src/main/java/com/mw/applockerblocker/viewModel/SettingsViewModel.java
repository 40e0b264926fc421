/*
 * Exposes settings from ManageAppSettings to settings screens as read-only LiveData and forwards
 * writes to the manager's setters. It holds no values of its own: every getter returns the
 * manager's object, and every setter updates both that object and storage through the manager.
 */
package com.mw.applockerblocker.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

/**
 * Hands the settings screens the manager's own LiveData, so values written straight to the manager
 * reach these observers too. Setters write through the manager.
 */
public class SettingsViewModel extends AndroidViewModel {

    /**
     * Field initializers run after super(application) returns, so getApplication() is already set
     * here.
     */
    ManageAppSettings settings = Storage.getManageAppSettings(getApplication());

    public SettingsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The view-model name drops "History" but maps to isWriteHistoryNotifications, paired with
     * setIsWriteNotifications below.
     */
    public LiveData<Boolean> isWriteNotifications() { return settings.isWriteHistoryNotifications(); }

    public LiveData<Boolean> isWriteHistoryOpens() { return settings.isWriteHistoryOpens(); }

    public LiveData<Boolean> isWriteHistoryBlocks() { return settings.isWriteHistoryBlocks(); }

    public LiveData<Boolean> isWriteHistoryProtects() { return settings.isWriteHistoryProtects(); }

    public LiveData<Boolean> isWriteHistoryWrongPasswords() { return settings.isWriteHistoryWrongPasswords(); }

    public LiveData<Boolean> isShowHistoryWrongPasswords() { return settings.isShowHistoryWrongPasswords(); }

    public LiveData<Boolean> isWriteHistoryRemoveAttempts() { return settings.isWriteHistoryRemoveAttempts(); }

    public LiveData<Integer> getHistoryTakePhotosPasswordAttempts() { return settings.getHistoryTakePhotosPasswordAttempts(); }

    public LiveData<Boolean> isAlarmSound() { return settings.isAlarmSound(); }

    /**
     * Attempts limit, lock time, window types, paid state and alarm sound have getters only here;
     * any change to them has to go through ManageAppSettings directly.
     */
    public LiveData<Integer> getPasswordAttemptsLimit() { return settings.getPasswordAttemptsLimit(); }

    public LiveData<Integer> getPasswordLimitLockTime() { return settings.getPasswordLimitLockTime(); }

    public LiveData<Integer> getLockWindowType() { return settings.getLockWindowType(); }

    public LiveData<Integer> getBlockWindowType() { return settings.getBlockWindowType(); }

    public LiveData<Boolean> getIsPaid() { return settings.isPaid(); }

    public LiveData<Boolean> isUninstallProtected() { return settings.isUnistallProtected(); }

    /**
     * The manager setters call setValue, so these must be called on the main thread.
     */
    public void setIsWriteNotifications(boolean value) { settings.setIsWriteHistoryNotifications(value); }

    public void setIsWriteHistoryOpens(boolean value) { settings.setIsWriteHistoryOpens(value); }

    public void setIsWriteHistoryBlocks(boolean value) { settings.setIsWriteHistoryBlocks(value); }

    public void setIsWriteHistoryProtects(boolean value) { settings.setIsWriteHistoryProtects(value); }

    public void setIsWriteHistoryRemoveAttempts(boolean value) { settings.setIsWriteHistoryRemoveAttempts(value); }

    public void setIsWriteHistoryWrongPasswords(boolean value) { settings.setIsWriteHistoryWrongPasswords(value); }

    public void setIsShowHistoryWrongPasswords(boolean value) { settings.setIsShowHistoryWrongPasswords(value); }

    public void setHistoryTakePhotosPasswordAttempts(int value) { settings.setHistoryTakePhotosPasswordAttempts(value); }

    public void setIsUninstallProtected(boolean value) { settings.setIsUninstallProtected(value); }
}
