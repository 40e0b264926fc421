/*
 * Ties the shared conditions view model to the app-conditions store: the constructor passes the
 * result of Storage.getManageAppsConditions to setManager.
 */
package com.mw.applockerblocker.viewModel.conditions;

import android.app.Application;

import androidx.annotation.NonNull;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;

public class AppsConditionsViewModel extends AbstractConditionsViewModel {
    public AppsConditionsViewModel(@NonNull Application application) {
        super(application);
        setManager(Storage.getManageAppsConditions(getApplication()));
    }
}
