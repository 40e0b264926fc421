/*
 * Sets up the shared new-apps view model with the manager from Storage.getManageNewUninstallApps
 * and, like the plain new-apps variant, leaves onlyBlock unset.
 */
package com.mw.applockerblocker.viewModel.newApps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;

public class NewUninstallAppsViewModel extends AbstractNewAppsViewModel {

    public NewUninstallAppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageNewUninstallApps(getApplication()));
    }
}
