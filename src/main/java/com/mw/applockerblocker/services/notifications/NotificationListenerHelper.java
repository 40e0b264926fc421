package com.mw.applockerblocker.services.notifications;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Checks the notification listener and keeps whether to return to the app once it is enabled.
 */
public class NotificationListenerHelper {
    private static final NotificationListenerHelper instance = new NotificationListenerHelper();
    /**
     * Singleton getInstance
     */
    public static NotificationListenerHelper getInstance() {
        return instance;
    }

    private boolean isBackToApp = false;

    private NotificationListenerHelper() {

    }

    /**
     * Checks is notification listener enabled for this app
     * @param context context
     * @return boolean
     */
    public boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public boolean isBackToApp() { return isBackToApp; }

    public void setBackToApp(boolean backToApp) { isBackToApp = backToApp; }
}
