/*
 * Robolectric tests that a stored condition blocks GAME only while every criterion holds. The
 * criteria are a time span and day list, read from the observer's current time and day, and a
 * Bluetooth device plus a Wi-Fi network fed in through shadows and broadcasts. Each test stores
 * one condition through start, which tags GAME with blocked type 1 and connects the service. It
 * then probes with blocks, which opens another app, opens GAME, and reports whether an overlay
 * appeared.
 */
package com.mw.applockerblocker.services.accessibility.conditions;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.mw.applockerblocker.services.accessibility.LockNBlockService;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.classes.Network;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static com.mw.applockerblocker.services.accessibility.ServiceHarness.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A condition's apps are blocked only while its time, days, Wi-Fi and Bluetooth hold (places and a
 * lone Wi-Fi are driven in receivers/BackgroundReceiversTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionsStateObserverTest {
    private static final String GAME = "com.example.game", OTHER = "com.example.other";
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        Storage.getManageAppSettings(app).setTrialTime(Utils.GetUnixTime());
        installApp(GAME, "Game");
        installApp(OTHER, "Other");
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    /**
     * Stores a blocking condition for GAME, lets the service connect and the first Wi-Fi read pass.
     */
    private LockNBlockService start(Conditions condition) {
        condition.setTags(new ArrayList<>(Collections.singletonList(GAME)));
        condition.setBlockedType(1);
        Storage.getManageAppsConditions(app).setConditions(new ArrayList<>(Collections.singletonList(condition)));
        LockNBlockService service = connect();
        // Advances the main looper's clock by three seconds so delayed work posted on connect runs
        // before the first probe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return service;
    }

    /**
     * Opening OTHER first makes GAME a fresh switch to the front. A shown window is cancelled, so
     * the next probe starts with none on screen.
     */
    private static boolean blocks(LockNBlockService service) throws InterruptedException {
        idle();
        open(service, OTHER);
        open(service, GAME);
        if (windows().isEmpty()) return false;
        cancel();
        return true;
    }

    /**
     * The period starts at 23*60 = 1380 minutes and its second value is 60. On Mon, 02:00 (120) is
     * not blocked while 00:30 (30) and 23:30 (1410) are, so the span is expected to run past
     * midnight. Switching to Tue, a day not listed, lifts the block even at 23:30.
     */
    @Test
    public void timeAndDaysDecide() throws Exception {
        Conditions condition = new Conditions();
        condition.setTimes(new ArrayList<>(Collections.singletonList(new TimePeriod(23 * 60, 60))));
        condition.setDays(new ArrayList<>(Collections.singletonList("Mon")));
        LockNBlockService service = start(condition);
        ConditionsStateObserver observer = ConditionsStateObserver.getInstance(app);
        // Time and day are set on the observer directly, so the outcome does not depend on the
        // real clock.
        observer.setCurrentDay("Mon");
        observer.setCurrentTime(2 * 60);
        assertFalse(blocks(service));
        observer.setCurrentTime(30);
        assertTrue(blocks(service));
        observer.setCurrentTime(23 * 60 + 30);
        assertTrue(blocks(service));
        observer.setCurrentDay("Tue");
        assertFalse(blocks(service));
    }

    /**
     * Both a Bluetooth device and a Wi-Fi network are listed, so neither alone blocks; the device
     * connecting still leaves Wi-Fi unmatched.
     */
    @Test
    public void bluetoothBroadcastRefreshesStateAndEveryCriterionMustHold() throws Exception {
        String address = "00:11:22:33:44:55";
        Conditions condition = new Conditions();
        condition.setBluetooth(new ArrayList<>(Collections.singletonList(new Network(address, "Car"))));
        condition.setWifi(new ArrayList<>(Collections.singletonList(new Network("7", "Home"))));
        LockNBlockService service = start(condition);
        assertFalse(blocks(service));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setConnected(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The ACL broadcast is expected to make the service read the adapter's bonded, connected
        // devices again.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        assertFalse(blocks(service));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Network id 7 matches the condition's Wi-Fi entry whose first value is "7".
        shadowOf(info).setNetworkId(7);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Three seconds of looper time lets the delayed Wi-Fi read after the broadcast finish,
        // after which both criteria hold and GAME is blocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(blocks(service));
    }
}
