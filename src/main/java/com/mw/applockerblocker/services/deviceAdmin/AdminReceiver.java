package com.mw.applockerblocker.services.deviceAdmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public class AdminReceiver extends DeviceAdminReceiver {

    /**
     * Android will not uninstall an active device admin, so "remove app" first disables admin.
     * Once that is done, the system uninstall of this app is opened.
     */
    @Override
    public void onDisabled(@NonNull Context context, @NonNull Intent intent) {
        super.onDisabled(context, intent);
        if (DeviceAdminHelper.isAppRemoving) {
            DeviceAdminHelper.isAppRemoving = false;
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
            uninstallIntent.setData(Uri.parse("package:" + context.getPackageName()));
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstallIntent);
        }
    }
}
