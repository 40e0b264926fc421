/*
 * Sets up the shared new-apps view model with the manager from
 * Storage.getManageNewAppsNotifications and turns onlyBlock on.
 */
package com.mw.applockerblocker.viewModel.newApps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;

public class NewNotificationsAppsViewModel extends AbstractNewAppsViewModel {

    public NewNotificationsAppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageNewAppsNotifications(getApplication()));
        // Same order as the firewall variant: the manager first, then onlyBlock.
        setOnlyBlock(true);
    }

}
