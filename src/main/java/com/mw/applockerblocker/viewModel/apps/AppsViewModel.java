/*
 * Gives the shared apps-list logic the general managed-apps store and leaves block-only mode off,
 * so row toggles use the full cycle of states.
 */
package com.mw.applockerblocker.viewModel.apps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractAppsViewModel;

public class AppsViewModel extends AbstractAppsViewModel {
    public AppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageApps(getApplication()));
    }
}
