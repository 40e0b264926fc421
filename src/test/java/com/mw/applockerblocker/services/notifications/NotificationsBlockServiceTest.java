/*
 * Robolectric test of the notification listener. Connecting it with the back-to-app flag raised
 * starts MainActivity and lowers the flag. Once the accessibility service is connected, a listed
 * app's notification is expected to be removed from the active list and recorded once in history,
 * while other apps' notifications stay. A listed app's notification posted before that connection
 * is expected to stay as well.
 */
package com.mw.applockerblocker.services.notifications;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.mw.applockerblocker.activities.ui.main.MainActivity;
import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.storage.classes.History;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.mw.applockerblocker.services.accessibility.ServiceHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications of the listed apps are removed and written to history.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsBlockServiceTest {
    private static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        installApp(CHAT, "Chat");
        installApp(MAIL, "Mail");
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    /**
     * Adds the notification to the shadow's active list before announcing it, so the listener has
     * something to cancel and keys can read it back; the id keeps each key distinct.
     */
    private static StatusBarNotification post(NotificationsBlockService service, String pkg, int id) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "channel").build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private static List<String> keys(NotificationsBlockService service) {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) keys.add(sbn.getKey());
        return keys;
    }

    @Test
    public void listedAppsNotificationsAreRemovedAndWritten() throws Exception {
        Map<String, Integer> apps = new LinkedHashMap<>();
        apps.put(CHAT, 1);
        Storage.getManageAppsNotifications(app).setManagedApps(apps);
        NotificationListenerHelper.getInstance().setBackToApp(true);
        NotificationsBlockService listener = Robolectric.setupService(NotificationsBlockService.class);
        listener.onListenerConnected();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(NotificationListenerHelper.getInstance().isBackToApp());

        // Posted before connect binds the accessibility service, and expected to stay.
        StatusBarNotification early = post(listener, CHAT, 1);
        connect();
        StatusBarNotification mail = post(listener, MAIL, 2);
        // This second CHAT notification is removed, leaving the early one and MAIL's, and it is
        // the only history entry written.
        post(listener, CHAT, 3);
        assertEquals(List.of(early.getKey(), mail.getKey()), keys(listener));
        History history = new ManageHistory(app).getHistory().get(0);
        assertEquals(CHAT, history.getPkg());
        assertEquals(History.NOTIFICATION, history.getType());
        assertEquals(1, new ManageHistory(app).getHistory().size());
    }
}
