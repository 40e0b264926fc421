/*
 * Sets up the shared new-apps view model with the manager from Storage.getManageNewFirewallApps
 * and turns onlyBlock on.
 */
package com.mw.applockerblocker.viewModel.newApps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;

public class NewFirewallAppsViewModel extends AbstractNewAppsViewModel {

    public NewFirewallAppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageNewFirewallApps(getApplication()));
        // Turned on after the manager is set, in the same order as the notifications variant.
        setOnlyBlock(true);
    }
}
