package com.mw.applockerblocker.services.deviceAdmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class DeviceAdminHelper {
    public static final int DEVICE_ADMIN_RESULT = 1;

    /**
     * Set just before admin is removed to uninstall the app; AdminReceiver.onDisabled then starts
     * the uninstall.
     */
    public static boolean isAppRemoving = false;

    public static boolean isDeviceAdminEnabled(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isAdminActive(new ComponentName(context, AdminReceiver.class));
    }

    public static void disableDeviceAdmin(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        devicePolicyManager.removeActiveAdmin(new ComponentName(context, AdminReceiver.class));
    }
}
