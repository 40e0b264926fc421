/*
 * Gives the shared apps-list logic the uninstall store and leaves block-only mode off, so row
 * toggles use the full cycle of states.
 */
package com.mw.applockerblocker.viewModel.apps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractAppsViewModel;

public class UninstallAppsViewModel extends AbstractAppsViewModel {
    public UninstallAppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageUninstallApps(getApplication()));
    }
}
