/*
 * Card whose top click opens AppsActivity and puts into the extras bundle the card's title color,
 * its title and three view-model classes for plain app lists, new apps and conditions.
 * getActivity, getTitle and getTitleColor come from AbstractAppsCard, and the base click handling
 * always runs first.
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
import com.mw.applockerblocker.viewModel.apps.AppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewAppsViewModel;

public class AppsCard extends AbstractAppsCard {
    private String Tag = "LockNBlock_AppsCard";

    public AppsCard(@NonNull Context context) {
        super(context, null);
    }

    public AppsCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onTopClick() {
        super.onTopClick();
        // A card that is not attached to an activity does only the base click handling and starts
        // nothing.
        if (getActivity() == null) return;

        Intent intent = new Intent(getActivity(), AppsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("Color", getTitleColor());
        bundle.putString("Title", getTitle());


        // Class objects are Serializable, so the view-model types themselves go into the bundle,
        // not instances; every apps card in this package uses these same three keys, each with its
        // own classes.
        bundle.putSerializable("appsViewModel", AppsViewModel.class);
        bundle.putSerializable("newAppsViewModel", NewAppsViewModel.class);
        bundle.putSerializable("conditionsViewModel", AppsConditionsViewModel.class);


        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

}
