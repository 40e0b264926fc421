/*
 * Checks that the accessibility service drives the firewall VPN from the stored firewall app list.
 * ShadowBuilder takes the place of the platform VpnService.Builder: it records each package the
 * service allows and returns a descriptor on a temporary file. Each test connects the service and
 * uses runStartedTunnel to take the start request made for FirewallVpnService. It then runs that
 * service and compares the request's package extra and the packages the tunnel allowed against the
 * expected list.
 */
package com.mw.applockerblocker.services.vpn;

import android.app.Application;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.view.accessibility.AccessibilityEvent;

import com.mw.applockerblocker.services.accessibility.LockNBlockService;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.mw.applockerblocker.services.accessibility.ServiceHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firewall list's apps lose network while the list is on: the service starts the tunnel with
 * them, restarts it when the list changes and stops it when the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirewallTest.ShadowBuilder.class)
public class FirewallTest {
    private static final String GAME = "com.example.game", CHAT = "com.example.chat";
    private Application app;
    private ManageAppSettings settings;

    /**
     * The platform's tunnel: the allowed apps are recorded and a file stands for the interface.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        /**
         * Static because the builder is created inside FirewallVpnService, out of the test's
         * reach; it outlives each test, so setUp and runStartedTunnel clear it.
         */
        static List<String> allowed = new ArrayList<>();
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) {
            allowed.add(packageName);
            return builder;
        }

        /**
         * A temporary file opened read-write gives the service a real descriptor to use as the
         * tunnel interface; deleteOnExit removes it when the test JVM ends.
         */
        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            File tun = File.createTempFile("tun", null);
            tun.deleteOnExit();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    @Before
    public void setUp() throws Exception {
        reset();
        ShadowBuilder.allowed.clear();
        app = RuntimeEnvironment.getApplication();
        settings = Storage.getManageAppSettings(app);
        installApp(GAME, "Game");
        installApp(CHAT, "Chat");
        setList(GAME);
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    /**
     * Each package gets the value 1; LinkedHashMap keeps the given order, which ordered
     * comparisons such as List.of(GAME, CHAT) rely on.
     */
    private void setList(String... pkgs) {
        Map<String, Integer> apps = new LinkedHashMap<>();
        for (String pkg : pkgs) apps.put(pkg, 1);
        Storage.getManageFirewallApps(app).setManagedApps(apps);
        idle();
    }

    /**
     * Runs the start the helper asked for, as the system would.
     */
    private void runStartedTunnel(List<String> apps) {
        // Each call consumes one queued start request; if none was made this is null and the next
        // line fails.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FirewallVpnService.class.getName(), start.getComponent().getClassName());
        assertEquals(apps, start.getStringArrayListExtra(FirewallVpnService.EXTRA_APPS));
        // Cleared here so the comparison below sees only the packages this start allowed, not
        // those of an earlier tunnel.
        ShadowBuilder.allowed.clear();
        // The service is created and handed the intent as its first command (flags 0, start id 1),
        // as the system would do.
        Robolectric.buildService(FirewallVpnService.class, start).create().startCommand(0, 1);
        assertEquals(apps, ShadowBuilder.allowed);
    }

    @Test
    public void listedAppsGoThroughTunnelWhileListIsOn() throws Exception {
        // A null prepare result means VPN consent is already given, so connecting starts the
        // tunnel at once with GAME.
        ShadowVpnService.setPrepareResult(null);
        LockNBlockService service = connect();
        runStartedTunnel(Collections.singletonList(GAME));
        assertTrue(settings.isFirewallRunning().getValue());
        assertTrue(FirewallHelper.getInstance().isVpnRunning());

        setList(GAME, CHAT);
        // Changing the list while the tunnel runs starts nothing by itself; the restart with both
        // apps comes only after the window event from an unrelated package.
        assertNull(shadowOf(app).getNextStartedService());
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.other"));
        runStartedTunnel(List.of(GAME, CHAT));
        assertTrue(FirewallHelper.getInstance().isVpnRunning());

        setList();
        assertFalse(settings.isFirewallRunning().getValue());
        assertFalse(FirewallHelper.getInstance().isVpnRunning());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchWithoutConsentStartsNothingUntilConsentIsGivenAgain() throws Exception {
        // A non-null prepare result means consent is not yet given, so connecting must start no
        // tunnel.
        ShadowVpnService.setPrepareResult(new Intent());
        connect();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(FirewallHelper.getInstance().isVpnRunning());

        ShadowVpnService.setPrepareResult(null);
        // With prepare now null, the list change alone starts the tunnel with both apps; no window
        // event is needed, unlike in the first test.
        setList(GAME, CHAT);
        runStartedTunnel(List.of(GAME, CHAT));
        assertTrue(FirewallHelper.getInstance().isVpnRunning());
    }
}
