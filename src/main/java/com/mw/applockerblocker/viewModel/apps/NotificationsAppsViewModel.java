/*
 * Gives the shared apps-list logic the notifications store and turns block-only mode on, which
 * changeBlockedType passes on when deriving a row's next state.
 */
package com.mw.applockerblocker.viewModel.apps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractAppsViewModel;

public class NotificationsAppsViewModel extends AbstractAppsViewModel {
    public NotificationsAppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageAppsNotifications(getApplication()));
        setOnlyBlock(true);
    }
}
