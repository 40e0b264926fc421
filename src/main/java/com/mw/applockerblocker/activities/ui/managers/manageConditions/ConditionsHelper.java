/*
 * Static helpers for choosing Bluetooth devices and Wi-Fi networks in a condition. The getSaved
 * methods turn bonded devices or configured networks into parallel label and value arrays for a
 * selection list. getNetworksIds keeps only the chosen values that match known networks. The
 * getSelected methods map stored ids back to Network objects by searching the system lists again.
 * Bluetooth ids are device addresses and Wi-Fi ids are networkId numbers as strings, so ids stored
 * by one step must follow the same scheme when read back.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.mw.applockerblocker.viewModel.classes.Network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConditionsHelper {
    /**
     * Every method is static, so this shared instance carries no state.
     */
    private static final ConditionsHelper instance = new ConditionsHelper();

    static String Tag = "LockNBlock_ConditionsHelper";

    public static ConditionsHelper getInstance() {
        return instance;
    }


    /**
     * Returns the ids of availableNetworks that equal any selected value, dropping values that
     * match no network. For example, available A and B with selection B and C give {B}. A null or
     * empty selection gives an empty set.
     */
    public static HashSet<String> getNetworksIds(List<Network> availableNetworks, CharSequence[] selectedValues) {
        HashSet<String> selectedIds = new HashSet<>();

        if(selectedValues == null || selectedValues.length == 0) return new HashSet<>();

        for (Network network: availableNetworks){
            boolean isSelected = false;

            for (CharSequence selectedId: selectedValues) {
                if(selectedId.toString().equals(network.getId())) isSelected = true;
            }

            if(isSelected) selectedIds.add(network.getId());
        }


        return selectedIds;
    }



    /**
     * Labels and values are paired by index. The private constructor gives two empty arrays for
     * the no-devices case.
     */
    public static class Entries{

        private Entries(){
            entries = new CharSequence[0];
            entryValues = new CharSequence[0];
        }

        public Entries(CharSequence[] entries, CharSequence[]  entryValues) {
            this.entries = entries;
            this.entryValues = entryValues;
        }

        public CharSequence[] getEntries() {
            return entries;
        }

        public CharSequence[] getEntryValues() {
            return entryValues;
        }

        CharSequence[] entries;
        CharSequence[]  entryValues;
    }



    /**
     * Returns null when there is no adapter, Bluetooth is off, or anything throws. It returns
     * empty Entries when no devices are bonded, and otherwise each device's name with its address
     * at the same index.
     */
    public static Entries getSavedBluetoothDevices(){
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

                CharSequence[] entries = new CharSequence[devices.size()];
                CharSequence[] entryValues = new CharSequence[devices.size()];

                int i = 0;
                boolean founded = false;

                for(BluetoothDevice bt : devices){
                    founded = true;
                    entries[i] = bt.getName();
                    entryValues[i] = bt.getAddress();
                    i++;
                }

                if(!founded) {
                    return new Entries();
                }
                else{
                    return new Entries(entries, entryValues);
                }
            }
            else{
                return null;
            }
        }
        catch (Exception error){
            return null;
        }
    }




    /**
     * Labels are SSIDs and values are networkId numbers as strings. The result is null when no
     * configured network has an SSID or when any step throws.
     */
    public static Entries getSavedWifiNetworks(Context context){
        try {
            WifiManager mWifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));

            List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();

            CharSequence[] entries = new CharSequence[networks.size()];
            CharSequence[] entryValues = new CharSequence[networks.size()];

            boolean founded = false;

            for (int i = 0; i < networks.size(); i++) {
                if (networks.get(i).SSID != null) {
                    founded = true;
                    entryValues[i] = String.valueOf(networks.get(i).networkId);
                    entries[i] = networks.get(i).SSID;
                }
            }

            if(founded){
                return new Entries(entries, entryValues);
            }
            else{
                return null;
            }
        }
        catch (Exception error){
            return null;
        }
    }



    /**
     * Each stored address that still matches a bonded device becomes a Network of address and
     * name; addresses no longer bonded are dropped.
     */
    public static List<Network> getSelectedBluetoothNetworks(HashSet<String> macs){
        List<Network> networks = new ArrayList<>();
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        for (String mac: macs) {
            for (BluetoothDevice bt: devices) {
                if(mac.equals(bt.getAddress())) networks.add(new Network(bt.getAddress(), bt.getName()));
            }
        }

        return networks;
    }



    /**
     * Each stored id is compared with every configured networkId as a string; networks whose SSID
     * is null are skipped.
     */
    public static List<Network> getSelectedWifiNetworks(Context context, HashSet<String> ids){
        List<Network> networks = new ArrayList<>();

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();

        for (String id: ids){
            for (WifiConfiguration wifi: list) {
                if(id.equals(String.valueOf(wifi.networkId)) && wifi.SSID != null)
                    networks.add(new Network(String.valueOf(wifi.networkId), wifi.SSID));
            }
        }

        return networks;
    }



    public static boolean isBluetoothExists(Context context){
        // Decided only by the package manager's declared Bluetooth feature, not by whether
        // Bluetooth is on.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)){
            return true;
        }
        else{
            return false;
        }
    }



    public static boolean isWifiExists(Context context){
        // From Android 10 (Q) upward this always reports no Wi-Fi. On older versions, the presence
        // of the Wi-Fi system service decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        else{
            if (context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null) {
                return true;
            }
            else {
                return false;
            }
        }
    }





}
