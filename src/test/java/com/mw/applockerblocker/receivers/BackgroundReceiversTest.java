/*
 * Tests the work the accessibility service starts in the background once reflection has called its
 * onServiceConnected. Package broadcasts feed new-app handling and the store check worker, Play
 * services style geofence intents reach GeofenceReceiver, and wifi broadcasts reach the wifi
 * receiver. Each path ends in shared storage or in ConditionsStateObserver, which the tests read
 * back. WorkManager is swapped per test for one that runs work inline, so a broadcast followed by
 * idle() has finished its work. tearDown unbinds the service and removes that WorkManager.
 */
package com.mw.applockerblocker.receivers;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.location.Geofence;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.geofence.GeofenceManager;
import com.mw.applockerblocker.services.accessibility.LockNBlockService;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;
import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.classes.GeoFence;
import com.mw.applockerblocker.viewModel.classes.Network;
import com.mw.applockerblocker.workers.ShadowPlayStorePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background parts, reached as the app reaches them: the receivers the
 * accessibility service registers (AppsInstallReceiver with CheckNewAppWorker, WifiReceiver) and
 * GeofenceManager with the manifest's GeofenceReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayStorePage.class)
public class BackgroundReceiversTest {
    private Application app;
    /**
     * Set only by connectService, and tearDown unbinds it when a test created one.
     */
    private LockNBlockService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The shadow's page text and recorded URL are reset so each test sees only the request it
        // caused.
        ShadowPlayStorePage.html = "";
        ShadowPlayStorePage.requestedUrl = null;
        // A fresh WorkManager per test that runs work on the calling thread (and takes Robolectric's
        // process for the app's main process).
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run).setDefaultProcessName(Application.getProcessName()).build();
        // setDelegate makes this instance the one WorkManager.getInstance returns for the rest of
        // the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        if (service != null) service.onUnbind(new Intent());
        // Clearing the delegate keeps the next test from reusing this test's WorkManager and its
        // work records.
        WorkManagerImpl.setDelegate(null);
    }

    private void connectService() throws Exception {
        service = Robolectric.setupService(LockNBlockService.class);
        // onServiceConnected is reached by reflection because it is not public here. idle() then
        // runs whatever it posted to the main looper.
        Method connected = LockNBlockService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Conditions condition(List<Network> wifi, List<GeoFence> geoFences) {
        // Builds one condition in which only the wifi networks and geofences vary, and every other
        // list is empty.
        return new Conditions(false, true, new ArrayList<>(), new ArrayList<>(), 0, wifi, new ArrayList<>(),
                geoFences, new ArrayList<>(), false, false, new ArrayList<>());
    }

    @Test
    public void newAppIsManagedAndCheckedRemovedAppIsPruned() throws Exception {
        ComponentName kept = new ComponentName("com.kept", "com.kept.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(kept);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(kept, launcher);
        Map<String, Integer> managed = new LinkedHashMap<>();
        managed.put("com.kept", 1);
        Storage.getManageUninstallApps(app).setManagedApps(managed);
        // The all-apps and all-games statuses for new apps are both 2, so a newly added package of
        // either kind is expected to be managed with 2.
        Storage.getManageNewUninstallApps(app).setAllAppsStatus(2);
        Storage.getManageNewUninstallApps(app).setAllGamesStatus(2);
        connectService();

        // com.x is new and not an update, so it is managed with status 2. Its store check runs
        // inline and requests the English details page for com.x.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x")));
        idle();
        assertEquals(Integer.valueOf(2), Storage.getManageUninstallApps(app).getManagedApps().getValue().get("com.x"));
        // The store check ran for this package as unique work "work_<package>".
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("work_com.x").get().size());
        assertEquals("https://play.google.com/store/apps/details?id=com.x&hl=en", ShadowPlayStorePage.requestedUrl);

        // An update is not a new app.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.y")).putExtra(Intent.EXTRA_REPLACING, true));
        // EXTRA_REPLACING marks an update, so com.y is not added.
        idle();
        assertFalse(Storage.getManageUninstallApps(app).getManagedApps().getValue().containsKey("com.y"));

        assertTrue(Storage.getManageUninstallApps(app).getManagedApps().getValue().containsKey("com.kept"));
        // Removing com.kept, which was managed with 1, prunes it from the managed map.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.kept")));
        idle();
        assertFalse(Storage.getManageUninstallApps(app).getManagedApps().getValue().containsKey("com.kept"));
    }

    private Intent geofenceEvent(int transition, String id) {
        // The fence has latitude 1, longitude 2 and radius 100, the same as the place in the test
        // below, and carries the id the event names.
        Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(1, 2, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        // The geofence is written into a Parcel and marshalled to bytes, the form the geofence
        // list extra carries. The parcel is recycled once marshall has produced its bytes.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        // What Play services sends to the manager's PendingIntent.
        return new Intent(app, GeofenceReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    @Test
    public void geofencesAreCountedAndTransitionsSwitchConditions() throws Exception {
        GeoFence place = new GeoFence(1, 2, 100);
        ManageConditions conditions = Storage.getManageAppsConditions(app);
        // One condition holds one geofence, so connecting must register exactly one fence with
        // GeofenceManager, and the condition starts inactive.
        conditions.setConditions(new ArrayList<>(Collections.singletonList(condition(new ArrayList<>(), new ArrayList<>(Collections.singletonList(place))))));
        connectService();
        assertEquals(1, GeofenceManager.getInstance(app).getGeofenceCount());
        assertFalse(conditions.getConditions().getValue().get(0).isActive());

        // Entering puts the fence id in the current geofences and activates the condition, and
        // exiting deactivates it again.
        app.sendBroadcast(geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, place.getId()));
        idle();
        assertEquals(Collections.singletonList(place.getId()), ConditionsStateObserver.getInstance(app).getCurrentGeofences().getValue());
        assertTrue(conditions.getConditions().getValue().get(0).isActive());

        app.sendBroadcast(geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, place.getId()));
        idle();
        assertFalse(conditions.getConditions().getValue().get(0).isActive());
    }

    @Test
    public void wifiChangeIsReadThreeSecondsLater() throws Exception {
        ManageConditions conditions = Storage.getManageAppsConditions(app);
        conditions.setConditions(new ArrayList<>(Collections.singletonList(condition(
                new ArrayList<>(Collections.singletonList(new Network("5", "Home"))), new ArrayList<>()))));
        connectService();
        // Three seconds pass with no wifi connected, so the condition stays inactive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(conditions.getConditions().getValue().get(0).isActive());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports wifi as connected on network id 5, the same id as the condition's Network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(5);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        // Right after the broadcast the condition is still inactive. Only after a further three
        // seconds does the connected wifi read 5 and the condition turn active.
        assertFalse(conditions.getConditions().getValue().get(0).isActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("5", ConditionsStateObserver.getInstance(app).getConnectedWifi().getValue());
        assertTrue(conditions.getConditions().getValue().get(0).isActive());
    }
}
