/*
 * Shows alert dialogs that cannot be canceled, for permission requests, trial, subscription,
 * uninstall and tutorial notices. Each named method picks a message resource and an icon, then
 * delegates to one of three showAlert overloads. The overloads differ only in whether a second
 * button exists and what it reads. They build the dialog through DialogBuilder with the default
 * dialog layout and forward button presses to the caller's onClickInterface callbacks. Those
 * callbacks take no arguments, so they never learn which dialog or button fired.
 */
package com.mw.applockerblocker.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.mw.applockerblocker.R;

public class Alerts {
    /**
     * Offers OK and Cancel. Each callback runs when its button is pressed, and DialogBuilder then
     * closes the dialog.
     */
    public static void geoPermissionsAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.geo_permissions),
                R.drawable.ic_location_geofence_grey_24dp,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * Shares its icon and buttons with geoPermissionsAlert; only the message resource differs.
     */
    public static void geoPermissionsAlertBefore(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.geo_permissions_before),
                R.drawable.ic_location_geofence_grey_24dp,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * Single-button variant. No negative button is set, so DialogBuilder hides the cancel button,
     * and onOk is the only way out of the dialog.
     */
    public static void geofencesLimitAlert(Context context, onClickInterface onOk) {
        showAlert(
                context,
                context.getString(R.string.alert_geofence_limit),
                R.drawable.ic_location_geofence_grey_24dp,
                context.getString(R.string.ok),
                onOk);
    }

    public static void showAccessibilityAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.alert_accessibility_description),
                R.drawable.ic_tools_128_grey,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * Single-button overload. setCancelable(false) stops back presses and outside taps from
     * dismissing the dialog, so the positive button is the only exit and onOk must be non-null.
     */
    public static void showAlert(Context context, String messageText, int iconDescription, String positiveButtonText, onClickInterface onOk) {
        DialogBuilder builder = new DialogBuilder(context, R.layout.dialog_default);
        builder.setMessage(messageText);
        builder.setCancelable(false);
        builder.setIconDescription(iconDescription);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOk.onClick();
                return;
        }
        });
        builder.create().show();
    }

    /**
     * Two-button overload whose second label is always the cancel string resource.
     */
    public static void showAlert(Context context, String messageText, int iconDescription, String positiveButtonText, onClickInterface onOk, onClickInterface onCancel) {
        DialogBuilder builder = new DialogBuilder(context, R.layout.dialog_default);
        builder.setMessage(messageText);
        builder.setCancelable(false);
        builder.setIconDescription(iconDescription);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOk.onClick();
                return;
        }
        });
        // Setting a negative button is what makes DialogBuilder show its cancel button instead of
        // hiding it. onCancel runs before the dialog is canceled.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel.onClick();
                return;
        }
        });
        builder.create().show();
    }

    /**
     * Fully labeled overload, for dialogs whose second button is not a plain Cancel.
     */
    public static void showAlert(Context context, String messageText, int iconDescription, String positiveButtonText, String negativeButtonText, onClickInterface onOk, onClickInterface onCancel) {
        DialogBuilder builder = new DialogBuilder(context, R.layout.dialog_default);
        builder.setMessage(messageText);
        builder.setCancelable(false);
        builder.setIconDescription(iconDescription);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOk.onClick();
            return;
        }
        });
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel.onClick();
            return;
        }
        });
        builder.create().show();
    }

    /**
     * Two-button device admin notice with OK and Cancel.
     */
    public static void showDeviceAdminAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.device_admin_alert_description),
                R.drawable.ic_key_grey,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * Single-button notice; onOk is its only callback.
     */
    public static void showFirewallAlert(Context context, onClickInterface onOk) {
        showAlert(
                context,
                context.getString(R.string.alert_firewall_description),
                R.drawable.ic_brickwall_128_grey,
                context.getString(R.string.ok),
                onOk);
    }

    public static void showNotificationListenerAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.alert_notification_description),
                R.drawable.ic_bell_grey,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * Two-button notice; OK and Cancel map to onOk and onCancel.
     */
    public static void showSubscriptionCancelNoticeAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.remove_application_sub_notice),
                R.drawable.ic_credit_card_grey_24dp,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * The second button here carries the upgrade label, so onCancel fires when Upgrade is pressed,
     * not for a cancel action.
     */
    public static void showTrialAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.trial_dialog_description),
                R.drawable.ic_hourglass_grey,
                context.getString(R.string.ok),
                context.getString(R.string.upgrade),
                onOk,
                onCancel);
    }

    /**
     * Two-button notice with the standard Cancel label.
     */
    public static void showTrialExpiredAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.trial_expired),
                R.drawable.ic_expired,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    public static void showUninstallAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.remove_application_question),
                R.drawable.ic_trash_grey_128,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * Tutorial notices use the single-button overload with only an OK button.
     */
    public static void tutorialAddMarker(Context context, onClickInterface onOk) {
        showAlert(
                context,
                context.getString(R.string.howto_geofence_add),
                R.drawable.ic_gestures_tap,
                context.getString(R.string.ok),
                onOk);
    }

    public static void tutorialResizeMarker(Context context, onClickInterface onOk) {
        showAlert(
                context,
                context.getString(R.string.howto_geofence_resize),
                R.drawable.ic_gestures_resize,
                context.getString(R.string.ok),
                onOk);
    }

    /**
     * Both wifi alerts reuse the geofence location icon and the OK/Cancel pair.
     */
    public static void wifiDisabledPermissionsAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.wifi_permission_disabled),
                R.drawable.ic_location_geofence_grey_24dp,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    public static void wifiPermissionsAlert(Context context, onClickInterface onOk, onClickInterface onCancel) {
        showAlert(
                context,
                context.getString(R.string.wifi_permissions),
                R.drawable.ic_location_geofence_grey_24dp,
                context.getString(R.string.ok),
                onOk,
                onCancel);
    }

    /**
     * Callback with no arguments. Any context it needs must be captured by the caller when the
     * callback is created.
     */
    public interface onClickInterface {
        public void onClick();
    }

}
