/*
 * Card that opens AppsActivity with uninstall view-model classes, the title color and the title,
 * with no permission check before it. Apart from the classes it passes and the order in which the
 * title is put, it follows the same click path as AppsCard.
 */
package com.mw.applockerblocker.activities.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mw.applockerblocker.activities.ui.main.components.AbstractAppsCard;
import com.mw.applockerblocker.activities.ui.managers.AppsActivity;
import com.mw.applockerblocker.viewModel.apps.UninstallAppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.UninstallConditionsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewUninstallAppsViewModel;

public class AppsUninstallCard extends AbstractAppsCard {
    private String Tag = "LockNBlock_AppsCard";

    public AppsUninstallCard(@NonNull Context context) {
        super(context, null);
    }

    public AppsUninstallCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onTopClick() {
        super.onTopClick();
        // The base click handling still runs when there is no activity, but no list opens.
        if (getActivity() == null) return;

        Intent intent = new Intent(getActivity(), AppsActivity.class);

        Bundle bundle = new Bundle();
        // Here the title is put after the class entries. A Bundle is read by key, so the order of
        // the put calls does not change what the receiver gets.
        bundle.putInt("Color", getTitleColor());


        bundle.putSerializable("appsViewModel", UninstallAppsViewModel.class);
        bundle.putSerializable("newAppsViewModel", NewUninstallAppsViewModel.class);
        bundle.putSerializable("conditionsViewModel", UninstallConditionsViewModel.class);
        bundle.putString("Title", getTitle());


        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

}
