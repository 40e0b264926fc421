/*
 * Sets up the shared new-apps view model with the manager from Storage.getManageNewApps, leaving
 * onlyBlock unset, unlike the firewall and notifications variants.
 */
package com.mw.applockerblocker.viewModel.newApps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;

public class NewAppsViewModel extends AbstractNewAppsViewModel {

    public NewAppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageNewApps(getApplication()));
    }
}
