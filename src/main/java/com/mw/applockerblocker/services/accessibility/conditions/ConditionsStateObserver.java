/*
 * Keeps the current day, minute of the day, Wi-Fi network id, connected Bluetooth addresses and
 * active geofence ids in LiveData, and re-checks the stored condition lists of five stores (apps,
 * firewall, notifications, uninstall, keywords) against them. A condition is active only when each
 * of its criteria lists is null, empty, or matches the current state. Every setter and refresh
 * first stores the new state and then calls refreshActiveConditions, which writes a store back
 * only if one of its conditions flipped. A single lazily made instance holds the first context it
 * was given, and its constructor starts a per-minute ticker and a delayed Wi-Fi read. Handler()
 * binds to the calling thread's Looper and LiveData.setValue must run on the main thread, so the
 * instance is meant to be created and driven there.
 */
package com.mw.applockerblocker.services.accessibility.conditions;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.classes.GeoFence;
import com.mw.applockerblocker.viewModel.classes.Network;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConditionsStateObserver {

    String Tag = "LockNBlock_ConditionsStateObserver";
    Context context;
    /**
     * Made on the first getInstance call; later calls return it and ignore their context argument.
     */
    private static ConditionsStateObserver instance;

    public static ConditionsStateObserver getInstance(Context context) {
        if (instance == null) {
            instance = new ConditionsStateObserver(context);
        }
        return instance;
    }

    /**
     * The five condition stores; each refresh reads their current lists and may write back new
     * ones.
     */
    ManageConditions appsConditions;
    ManageConditions firewallConditions;
    ManageConditions notificationsConditions;
    ManageConditions uninstallConditions;
    ManageConditions keywordsConditions;
    /**
     * Current state read by the in* matchers; each is created lazily by its getter, or by the
     * setter or refresh that fills it.
     */
    MutableLiveData<String> connectedWifi;
    MutableLiveData<List<String>> connectedBluetooth;
    MutableLiveData<String> currentDay;
    MutableLiveData<Integer> currentTime;
    MutableLiveData<List<String>> currentGeofences;

    ConditionsStateObserver(Context context) {

        this.context = context;

        appsConditions = Storage.getManageAppsConditions(context);
        firewallConditions = Storage.getManageFirewallConditions(context);
        notificationsConditions = Storage.getManageNotificationsConditions(context);
        uninstallConditions = Storage.getManageUninstallConditions(context);
        keywordsConditions = Storage.getManageKeywordsConditions(context);

        // The stores must be loaded before this point, because refreshBluetooth re-checks them at
        // once; the Wi-Fi value arrives 3 seconds later through startRefreshWifi.
        startTicker();
        refreshWifi();
        refreshBluetooth();

    }

    /**
     * Empty or null means no Bluetooth rule; otherwise true as soon as any configured id equals
     * any currently connected address.
     */
    private boolean inBluetooth(List<Network> bluetoothList) {
        if(bluetoothList == null || bluetoothList.size() == 0) {
            return true;
        } else {
            List<String> bluetoothCurrentList = getConnectedBluetooth().getValue();
            for (String currentBluetooth : bluetoothCurrentList) {
                for (Network containedBluetooth : bluetoothList) {
                    if (containedBluetooth.getId().equals(currentBluetooth)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Compares with String.equals, so a listed day matches only if it is written exactly like
     * Utils.getShortDayOfWeek() returns it.
     */
    private boolean inDays(List<String> daysList) {
        if(daysList == null || daysList.size() == 0) {
            return true;
        } else {
            for (String day : daysList) {
                if(day.equals(getCurrentDay().getValue()))
                    return true;
            }
            return false;
        }
    }

    /**
     * Same pairwise check as inBluetooth, against the geofence ids currently held in
     * currentGeofences.
     */
    private boolean inGeofence(List<GeoFence> geoFenceList) {
        if(geoFenceList == null || geoFenceList.size() == 0) {
            return true;
        } else {
            List<String> geoFenceCurrList = getCurrentGeofences().getValue();
            for (String currentGeofence : geoFenceCurrList) {
                for (GeoFence containedGeofence : geoFenceList) {
                    if (containedGeofence.getId().equals(currentGeofence)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Times are minutes after midnight, with both bounds inclusive; 540 to 1020 matches 600, and a
     * period where from equals to matches only that one minute.
     */
    private boolean inTime(List<TimePeriod> timesList) {
        if(timesList == null || timesList.size() == 0) {
            return true;
        } else {
            for (TimePeriod time : timesList) {
                // period wraps past midnight (1439 is the last minute of the day)
                if(time.getTimeFrom() > time.getTimeTo()) {
                    // For 1320 to 360, minute 1410 passes the first half and minute 300 passes the
                    // second, while minute 700 fails both.
                    if (getCurrentTime().getValue() >= time.getTimeFrom() && getCurrentTime().getValue() <= 1439
                            || getCurrentTime().getValue() >= 0 && getCurrentTime().getValue() <= time.getTimeTo()) {
                        return true;
                    }
                }
                else if (getCurrentTime().getValue() >= time.getTimeFrom() && getCurrentTime().getValue() <= time.getTimeTo()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True when any listed id equals the string held in connectedWifi, which holds what
     * getCurrentWifi returned.
     */
    private boolean inWifi(List<Network> wifiList) {
        if(wifiList == null || wifiList.size() == 0) {
            return true;
        } else {
            for (Network wifi : wifiList) {
                if(wifi.getId().equals(getConnectedWifi().getValue()))
                    return true;
            }
            return false;
        }

    }

    /**
     * The getters read the device only when first creating their LiveData; after that they return
     * the held value, which changes only through the refresh and set methods.
     */
    public MutableLiveData<List<String>> getConnectedBluetooth() {
        if(connectedBluetooth == null) {
            connectedBluetooth = new MutableLiveData<>();
            connectedBluetooth.setValue(ConditionsHelper.getCurrentBluetooth(context));
        }
        return connectedBluetooth;
    }

    public MutableLiveData<String> getConnectedWifi() {
        if(connectedWifi == null) {
            connectedWifi = new MutableLiveData<>();
            connectedWifi.setValue(ConditionsHelper.getCurrentWifi(context));
        }
        return connectedWifi;
    }

    public MutableLiveData<String> getCurrentDay() {
        if(currentDay == null) {
            currentDay = new MutableLiveData<>();
            currentDay.setValue(Utils.getShortDayOfWeek());
        }
        return currentDay;
    }

    /**
     * Starts with an empty list, so a non-empty geofence criterion cannot match until
     * setCurrentGeofences supplies ids.
     */
    public MutableLiveData<List<String>> getCurrentGeofences() {
        List<String> list = new ArrayList<>();
        if(currentGeofences == null) {
            currentGeofences = new MutableLiveData<>(list);
        }
        return currentGeofences;
    }

    public MutableLiveData<Integer> getCurrentTime() {
        if(currentTime == null) {
            currentTime = new MutableLiveData<>();
            currentTime.setValue(Utils.getMinutesAfter00());
        }
        return currentTime;
    }

    /**
     * Set by refreshWifi and cleared by the posted runnable, so at most one delayed Wi-Fi read is
     * pending at a time.
     */
    boolean isWifiRefreshing = false;

    // returns null when no condition changed its active state
    public List<Conditions> getRefreshed(List<Conditions> conditions) {
        // Each Conditions object is updated in place with setIsActive, so the caller's list holds
        // the new flags even when null is returned.
        boolean hasChanged = false;
        List<Conditions> newConditions = new ArrayList<>();
        for (Conditions conditionsClass: conditions
                ) {
            boolean newActive = false;
            // The checks short-circuit in this order, so a condition outside its days never has
            // its time, Wi-Fi, Bluetooth or geofence criteria evaluated.
            if(inDays(conditionsClass.getDays()) && inTime(conditionsClass.getTimes())
                    && inWifi(conditionsClass.getWifi()) && inBluetooth(conditionsClass.getBluetooth())
                    && inGeofence(conditionsClass.getGeoFences())) {
                newActive = true;
            }
            if(conditionsClass.isActive() != newActive) {
                conditionsClass.setIsActive(newActive);
                hasChanged = true;
            }
            // Every condition is added, changed or not, so the store is given the full list.
            newConditions.add(conditionsClass);
        }
        if(hasChanged)
            return newConditions;
        else return null;
    }

    /**
     * Runs the same read, re-check and conditional write for each of the five stores; a store with
     * no flipped condition is not written.
     */
    public void refreshActiveConditions() {
        Log.i(Tag, "REFRESH");

        List<Conditions> appsList = appsConditions.getConditions().getValue();
        List<Conditions> newAppsList = getRefreshed(appsList);
        if(newAppsList != null) {
            appsConditions.setConditions(newAppsList);
        }

        List<Conditions> firewallList = firewallConditions.getConditions().getValue();
        List<Conditions> newFirewallList = getRefreshed(firewallList);
        if(newFirewallList != null) {
            firewallConditions.setConditions(newFirewallList);
        }

        List<Conditions> notificationsList = notificationsConditions.getConditions().getValue();
        List<Conditions> newNotificationsList = getRefreshed(notificationsList);
        if(newNotificationsList != null) {
            notificationsConditions.setConditions(newNotificationsList);
        }

        List<Conditions> uninstallList = uninstallConditions.getConditions().getValue();
        List<Conditions> newUninstallList = getRefreshed(uninstallList);
        if(newUninstallList != null) {
            uninstallConditions.setConditions(newUninstallList);
        }

        List<Conditions> keywordsList = keywordsConditions.getConditions().getValue();
        List<Conditions> newKeywordsList = getRefreshed(keywordsList);
        if(newKeywordsList != null) {
            keywordsConditions.setConditions(newKeywordsList);
        }
    }

    /**
     * Unlike refreshWifi, this reads Bluetooth at once and re-checks right away.
     */
    public void refreshBluetooth()
    {
        Log.i(Tag,"REFRESH BLUETOOTH");
        if(connectedBluetooth == null) {
            connectedBluetooth = new MutableLiveData<>();
        }
        connectedBluetooth.setValue(ConditionsHelper.getCurrentBluetooth(context));
        refreshActiveConditions();
    }

    /**
     * Extra calls while a read is pending do nothing, so a burst of calls produces one read 3000
     * ms after the first.
     */
    public void refreshWifi()
    {
        if(!isWifiRefreshing) {
            isWifiRefreshing =  true;
            startRefreshWifi();
        }
    }

    /**
     * Drops every held id that appears in ids through the list's own iterator, so the held list is
     * edited in place; any exception is logged and leaves the re-check undone.
     */
    public void removeGeofences(List<String> ids) {
        try {
            List<String> currList = getCurrentGeofences().getValue();
            for (Iterator<String> it = currList.listIterator(); it.hasNext(); ) {
                String curr = it.next();
                for (String id : ids) {
                    if (curr.equals(id)) {
                        it.remove();
                    }
                }
            }
            // setValue is called again with the same list object; LiveData notifies observers on
            // every setValue, so they see the removal.
            currentGeofences.setValue(currList);
            refreshActiveConditions();
        } catch (Exception e) {
            Log.i(Tag, "2" + e.toString());
        }
    }

    /**
     * The three setters share one pattern: create the LiveData if needed, store the value, then
     * re-check all stores.
     */
    public void setCurrentDay(String day)
    {
        if(currentDay == null) {
            currentDay = new MutableLiveData<>();
        }
        currentDay.setValue(day);
        refreshActiveConditions();
    }
    public void setCurrentGeofences(List<String> fences)
    {
        if(currentGeofences == null) {
            currentGeofences = new MutableLiveData<>();
        }
        currentGeofences.setValue(fences);
        refreshActiveConditions();
    }
    public void setCurrentTime(int time)
    {
        if(currentTime == null) {
            currentTime = new MutableLiveData<>();
        }
        currentTime.setValue(time);
        refreshActiveConditions();
    }

    public void startRefreshWifi()
    {
        // The read runs once, 3000 ms later, on the Looper of the thread that called this method.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    Log.i(Tag,"REFRESH WIFI");
                    if(connectedWifi == null) {
                        connectedWifi = new MutableLiveData<>();
                    }
                    connectedWifi.setValue(ConditionsHelper.getCurrentWifi(context));
                    refreshActiveConditions();
                    // Cleared only after the new value is stored and conditions re-checked, so a
                    // refreshWifi call during that run does not start a second read.
                    isWifiRefreshing = false;

                } catch (Exception e) {
                    Log.i(Tag, "2" + e.toString());
                }
            }
        }, 3000);
    }

    // ticks at the start of every minute
    public void startTicker()
    {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // At midnight the time is set to 0 and re-checked while the old day is still
                    // held; the day change below then triggers a second re-check.
                    setCurrentTime(Utils.getMinutesAfter00());
                    if(!getCurrentDay().getValue().equals(Utils.getShortDayOfWeek())) {
                        setCurrentDay(Utils.getShortDayOfWeek());
                    }
                } catch (Exception e) {
                    Log.i(Tag, "1" + e.toString());
                }

                finally{
                    // In finally so a failed tick still reschedules; at 45300 ms past a minute the
                    // delay is 60000 - 45300 = 14700 ms, landing on the next whole minute of the
                    // system clock.
                    handler.postDelayed(this, 60000 - System.currentTimeMillis()%60000);
                }

            }
        }, 60000 - System.currentTimeMillis()%60000);
    }
}
