/*
 * Ties the shared conditions view model to the notification-conditions store and turns on the base
 * class's only-block flag, both in the constructor.
 */
package com.mw.applockerblocker.viewModel.conditions;

import android.app.Application;

import androidx.annotation.NonNull;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;

public class NotificationsConditionsViewModel extends AbstractConditionsViewModel
{
    public NotificationsConditionsViewModel(@NonNull Application application)
    {
        super(application);
        setManager(Storage.getManageNotificationsConditions(getApplication()));
        setOnlyBlock(true);
    }
}
