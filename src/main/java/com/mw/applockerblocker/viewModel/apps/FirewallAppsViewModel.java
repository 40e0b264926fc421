/*
 * Gives the shared apps-list logic the firewall store and turns block-only mode on, which
 * changeBlockedType passes on when deriving a row's next state.
 */
package com.mw.applockerblocker.viewModel.apps;

import android.app.Application;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractAppsViewModel;

public class FirewallAppsViewModel extends AbstractAppsViewModel {
    public FirewallAppsViewModel(Application application) {
        super(application);
        setManager(Storage.getManageFirewallApps(getApplication()));
        setOnlyBlock(true);
    }
}
