/*
 * Card that opens AppsActivity with firewall view-model classes, but first checks the VPN state
 * through the FirewallHelper singleton. When prepareVpn returns an intent, an alert is shown whose
 * confirm button starts that intent for a result, and the click ends without opening the list. The
 * hosting activity receives that result under FirewallHelper.VPN_REQUEST_CODE. Only a null intent
 * lets the click go on to the same bundle layout the other apps cards use.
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
import com.mw.applockerblocker.dialog.Alerts;
import com.mw.applockerblocker.services.vpn.FirewallHelper;
import com.mw.applockerblocker.viewModel.apps.FirewallAppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.FirewallConditionsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewFirewallAppsViewModel;

public class AppsFirewallCard extends AbstractAppsCard {
    private String Tag = "LockNBlock_AppsCard";

    public AppsFirewallCard(@NonNull Context context) {
        super(context, null);
    }

    public AppsFirewallCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onTopClick() {
        super.onTopClick();
        if (getActivity() == null) return;

        FirewallHelper helper = FirewallHelper.getInstance();

        // prepareVpn is given the activity, and its return value alone decides the branch:
        // non-null shows the alert, null opens the list.
        Intent vpnIntent = helper.prepareVpn(getActivity());
        if (vpnIntent != null) {
            Alerts.showFirewallAlert(getActivity(), new Alerts.onClickInterface() {
                @Override
                public void onClick() {
                    // vpnIntent is captured from the enclosing scope, so it must stay effectively
                    // final. This method does not open the list after the result, so the card has
                    // to be clicked again.
                    getActivity().startActivityForResult(vpnIntent, FirewallHelper.VPN_REQUEST_CODE);
                }
            });
            return;
        }

        Intent intent = new Intent(getActivity(), AppsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("Color", getTitleColor());
        bundle.putString("Title", getTitle());

        // The keys are the same as in the other apps cards, so AppsActivity is filled with the
        // firewall lists and conditions only because of these classes.
        bundle.putSerializable("appsViewModel", FirewallAppsViewModel.class);
        bundle.putSerializable("newAppsViewModel", NewFirewallAppsViewModel.class);
        bundle.putSerializable("conditionsViewModel", FirewallConditionsViewModel.class);

        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

}
