/*
 * Ties the shared conditions view model to the uninstall-conditions store: the constructor passes
 * Storage.getManageUninstallConditions to setManager.
 */
package com.mw.applockerblocker.viewModel.conditions;

import android.app.Application;

import androidx.annotation.NonNull;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;

public class UninstallConditionsViewModel extends AbstractConditionsViewModel {
    public UninstallConditionsViewModel(@NonNull Application application) {
        super(application);
        setManager(Storage.getManageUninstallConditions(getApplication()));
    }
}
