/*
 * Shows saved Wi-Fi networks as a multi-select preference, preselecting those in the list passed
 * to setSelectedNetworks. On Android 10 (API 29, Q) and above, a click first asks for coarse and
 * fine location through Dexter and opens the list only if both are granted. A permanent denial
 * offers to open the app's settings page instead. Below Q the list is refreshed and opened
 * directly. In both paths an empty list shows a toast and no dialog.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.components;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.MultiSelectListPreference;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.ConditionsHelper;
import com.mw.applockerblocker.dialog.Alerts;
import com.mw.applockerblocker.viewModel.classes.Network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WifiPreference extends MultiSelectListPreference {

    /**
     * Must be set before the first click, since refreshList reads its size.
     */
    private List<Network> selectedNetworks;
    Context context;

    public String Tag = "LockNBlock_WifiPref";
    public WifiPreference(Context context) {
        this(context, null);
        this.context = context;
    }

    public WifiPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    /**
     * When the helper returns null, the previous entries and selection stay as they were.
     */
    private void refreshList(){
        ConditionsHelper.Entries wifiNetworks = ConditionsHelper.getSavedWifiNetworks(getContext());

        if(wifiNetworks!=null){
            setEntryValues(wifiNetworks.getEntryValues());
            setEntries(wifiNetworks.getEntries());
            // The selection is reset before being rebuilt, so with an empty selected list nothing
            // stays checked from an earlier open.
            setValues(new HashSet<>());

            if(selectedNetworks.size()>0){
                setValues(ConditionsHelper.getNetworksIds(selectedNetworks, getEntryValues()));
            }

        }
    }


    @Override
    protected void onClick() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            Dexter.withContext(getContext())
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Both location permissions must be granted; a denial that is not
                            // permanent leaves the preference closed with no message.
                            if(report.areAllPermissionsGranted()){
                                refreshList();
                                if(getEntryValues()==null || getEntryValues().length==0){
                                    Toast.makeText(getContext(), R.string.wifi_no_devices, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // WifiPreference.super reaches the preference's own onClick from
                                // inside the listener, which opens the dialog.
                                WifiPreference.super.onClick();
                            } else if (report.isAnyPermissionPermanentlyDenied()) {
                                //permissions were permanently denied
                                Alerts.wifiDisabledPermissionsAlert(getContext(),
                                        () -> {
                                            //open settings
                                            try {
                                                // Opens this app's details page in system settings
                                                // so the user can grant the permissions by hand; a
                                                // failure to start it is only logged.
                                                Intent intent =  new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                                intent.setData(uri);
                                                context.startActivity(intent);
                                            } catch (Exception e){
                                                Log.i(Tag, e.toString());
                                            }
                                        },()-> {
                                            //cancel click
                                        });
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Dexter waits on this token: continuing goes on to the system prompt,
                            // and cancelling ends the request.
                            Alerts.wifiPermissionsAlert(getContext(), () -> {
                                //ok click
                                token.continuePermissionRequest();

                            }, () -> {
                                //cancel click
                                token.cancelPermissionRequest();
                            });

                        }

                    }).check();
        } else {
            // Below Q, no runtime location request is made before reading the saved networks.
            refreshList();

            if(getEntryValues()==null || getEntryValues().length==0){
                Toast.makeText(getContext(), R.string.wifi_no_devices, Toast.LENGTH_LONG).show();
                return;
            }
            super.onClick();

        }

    }
    /**
     * Stored by reference; the selection is worked out from it on each click.
     */
    public void setSelectedNetworks(List<Network> networks) {
        this.selectedNetworks = networks;
    }


}
