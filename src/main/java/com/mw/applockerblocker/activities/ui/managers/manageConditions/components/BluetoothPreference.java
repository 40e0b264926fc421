/*
 * Fills a multi-select preference with the saved Bluetooth devices each time it is clicked. It
 * preselects the devices that match the networks passed to setBluetoothValues, and opens the list
 * only when there is something to choose; otherwise a toast explains why.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.preference.MultiSelectListPreference;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.ConditionsHelper;
import com.mw.applockerblocker.viewModel.classes.Network;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPreference extends MultiSelectListPreference {
    List<Network> networks = new ArrayList<>();



    public BluetoothPreference(Context context) {
        this(context, null);
    }

    public BluetoothPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // A null result is treated as Bluetooth being off, and an empty value array as no devices.
        ConditionsHelper.Entries bluetoothDevices = ConditionsHelper.getSavedBluetoothDevices();
        if(bluetoothDevices==null){
            Toast.makeText(getContext(), R.string.bluetooth_is_off, Toast.LENGTH_LONG).show();
            return;
        }
        if(bluetoothDevices.getEntryValues()==null || bluetoothDevices.getEntryValues().length==0){
            Toast.makeText(getContext(), R.string.bluetooth_no_devices, Toast.LENGTH_LONG).show();
            return;
        }

        if(bluetoothDevices.getEntryValues()!=null && bluetoothDevices.getEntries()!=null){
            setEntries(bluetoothDevices.getEntries());
            setEntryValues(bluetoothDevices.getEntryValues());
            // Entries and values are set before super.onClick() so the dialog it opens lists the
            // fresh devices with the current selection.
            setValues(ConditionsHelper.getNetworksIds(networks, getEntryValues()));
            super.onClick();
        }
    }
    public void setBluetoothValues(List<Network> networks) {
        this.networks = networks;

    }



}
