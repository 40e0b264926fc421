/*
 * Robolectric test of what connecting the accessibility service is expected to do: register the
 * install, Wi-Fi and Bluetooth receivers, load the managed apps into the observer, start
 * MainActivity again when the settings flag was raised, and turn the stored paid flag off.
 * Unbinding is expected to unregister the install receiver.
 */
package com.mw.applockerblocker.services.accessibility;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.mw.applockerblocker.activities.ui.main.MainActivity;
import com.mw.applockerblocker.receivers.AppsInstallReceiver;
import com.mw.applockerblocker.receivers.BluetoothReceiver;
import com.mw.applockerblocker.receivers.WifiReceiver;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import static com.mw.applockerblocker.services.accessibility.ServiceHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system connects the service after the user enabled it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceConnectTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    /**
     * Classes of every receiver registered on the application, so the test checks by type rather
     * than by instance.
     */
    private List<Class<?>> receivers() {
        List<Class<?>> found = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            found.add(receiver.getClass());
        }
        return found;
    }

    @Test
    public void connectRegistersObservesChecksPaidAndGoesBackToApp() throws Exception {
        installApp("com.example.game", "Game");
        Storage.getManageApps(app).setManagedApps(new LinkedHashMap<>(Collections.singletonMap("com.example.game", 1)));
        ManageAppSettings settings = Storage.getManageAppSettings(app);
        settings.setIsPaid(true);
        // Raised before connecting so the return to MainActivity is taken; connect is expected to
        // lower it again.
        AccessibilityHelper.getInstance().isOpenedSettings = true;

        LockNBlockService service = connect();

        assertTrue(receivers().containsAll(List.of(AppsInstallReceiver.class, WifiReceiver.class, BluetoothReceiver.class)));
        assertEquals(1, AccessibilityHelper.getInstance().getObservableHelper().getObservingApps().checkApp("com.example.game"));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Exactly these two flags: the activity starts in a new task and clears whatever sits
        // above MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertFalse(AccessibilityHelper.getInstance().isOpenedSettings());
        // The paid flag is expected to go false only after some delay, so waitUntil polls up to
        // 300 rounds of idle plus a 10 ms sleep.
        waitUntil(() -> !settings.isPaid().getValue());

        service.onUnbind(new Intent());
        // After onUnbind the install receiver is expected to be gone from the registered list.
        assertFalse(receivers().contains(AppsInstallReceiver.class));
    }
}
