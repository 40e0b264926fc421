/*
 * Ties the shared conditions view model to the firewall-conditions store and turns on the base
 * class's only-block flag, both in the constructor.
 */
package com.mw.applockerblocker.viewModel.conditions;

import android.app.Application;

import androidx.annotation.NonNull;

import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;

public class FirewallConditionsViewModel extends AbstractConditionsViewModel
{
    public FirewallConditionsViewModel(@NonNull Application application)
    {
        super(application);
        setManager(Storage.getManageFirewallConditions(getApplication()));
        setOnlyBlock(true);
    }
}
