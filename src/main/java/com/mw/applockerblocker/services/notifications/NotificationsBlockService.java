package com.mw.applockerblocker.services.notifications;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.mw.applockerblocker.activities.ui.main.MainActivity;
import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;
import com.mw.applockerblocker.services.accessibility.HistoryHelper;
import com.mw.applockerblocker.services.accessibility.Observers.ObservableHelper;
import com.mw.applockerblocker.storage.classes.History;

/**
 * Removes notifications of the apps in the notifications list and writes them to history.
 */
public class NotificationsBlockService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Returns to the app when the user came from it to enable the listener.
        NotificationListenerHelper helper = NotificationListenerHelper.getInstance();
        if (helper.isBackToApp()) {
            helper.setBackToApp(false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The list is observed by the accessibility service; nothing is blocked until it runs.
        ObservableHelper observableHelper = AccessibilityHelper.getInstance().getObservableHelper();
        if (observableHelper != null && observableHelper.getObservingNotificationsApps().checkApp(sbn.getPackageName()) != 0) {
            cancelNotification(sbn.getKey());
            HistoryHelper.getInstance().addToHistory(sbn.getPackageName(), History.NOTIFICATION);
        }
    }
}
