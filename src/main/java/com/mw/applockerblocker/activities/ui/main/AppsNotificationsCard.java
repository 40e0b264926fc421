/*
 * Card that opens AppsActivity with notification view-model classes, but only when
 * NotificationListenerHelper reports the listener as enabled for this context. Otherwise a
 * two-button alert is shown: confirming sets the helper's back-to-app flag and opens the system
 * notification listener settings, and the other button only closes the alert. In both cases the
 * click returns without opening the list, so the list opens on a later click after access is
 * enabled.
 */
package com.mw.applockerblocker.activities.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mw.applockerblocker.activities.ui.main.components.AbstractAppsCard;
import com.mw.applockerblocker.activities.ui.managers.AppsActivity;
import com.mw.applockerblocker.dialog.Alerts;
import com.mw.applockerblocker.services.notifications.NotificationListenerHelper;
import com.mw.applockerblocker.viewModel.apps.NotificationsAppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.NotificationsConditionsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewNotificationsAppsViewModel;

public class AppsNotificationsCard extends AbstractAppsCard {
    private String Tag = "LockNBlock_AppsCard";

    public AppsNotificationsCard(@NonNull Context context) {
        super(context, null);
    }

    public AppsNotificationsCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onTopClick() {
        super.onTopClick();
        if (getActivity() == null) return;

        NotificationListenerHelper helper = NotificationListenerHelper.getInstance();

        // The check uses the view's context, while the alert and the navigation use the activity
        // that was null-checked above.
        if (!helper.isEnabled(getContext())) {
            Alerts.showNotificationListenerAlert(getActivity(), new Alerts.onClickInterface() {
                @Override
                public void onClick() {
                    // The flag is set before the settings screen is started, so it is already true
                    // when the user leaves the app.
                    helper.setBackToApp(true);
                    // This standard settings action opens the system screen where notification
                    // access is granted per app.
                    Intent NlSettingsIntent = new Intent(
                            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);

                    getActivity().startActivity(NlSettingsIntent);

                }
            }, new Alerts.onClickInterface() {
                // The second callback is left empty on purpose, so that choice only closes the
                // alert and leaves the card unchanged.
                @Override
                public void onClick() {
                    // nothing
                }
            });
            return;
        }

        Intent intent = new Intent(getActivity(), AppsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("Color", getTitleColor());
        bundle.putString("Title", getTitle());


        // The keys and their order match the other apps cards, and only the notification classes
        // differ.
        bundle.putSerializable("appsViewModel", NotificationsAppsViewModel.class);
        bundle.putSerializable("newAppsViewModel", NewNotificationsAppsViewModel.class);
        bundle.putSerializable("conditionsViewModel", NotificationsConditionsViewModel.class);


        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

}
