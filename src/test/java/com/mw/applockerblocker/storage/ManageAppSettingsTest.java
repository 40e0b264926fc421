/*
 * Checks the JSON file stores behind Storage, starting each test from TestSupport.reset. Values
 * written through the shared managers or a view model come back when a second manager is built on
 * the same file name. Fresh settings carry no trial or payment, so BlockManager opens the
 * subscription screen. Writes from a background thread reach both the live values and the file
 * once the main looper runs, and a truncated file loads as empty and is then overwritten.
 */
package com.mw.applockerblocker.storage;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.blockWindows.BlockManager;
import com.mw.applockerblocker.billing.NoSubscriptionActivity;
import com.mw.applockerblocker.viewModel.SettingsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the settings and apps stores that the screens and the service rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAppSettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void valuesSurviveANewManagerOnTheSameFile() {
        ManageAppSettings settings = Storage.getManageAppSettings(app);
        settings.setTrialTime(1234);
        settings.setPassword("0125");
        settings.setLockWindowType(1);
        settings.setBlockWindowType(4);
        settings.setPasswordAttemptsLimit(3);
        settings.setHistoryTakePhotosPasswordAttempts(2);
        settings.setIsWriteHistoryOpens(true);
        // Two flags are set through SettingsViewModel instead; the re-read shows they land in the
        // same Config.data file as the manager's own setters.
        SettingsViewModel viewModel = new SettingsViewModel(app);
        viewModel.setIsWriteNotifications(false);
        viewModel.setIsUninstallProtected(true);

        // A second manager on the same file name, built after all the writes, has to get these
        // values by reading the file.
        ManageAppSettings reread = new ManageAppSettings(app, "Config.data");
        assertEquals(1234, (int) reread.getTrialTime().getValue());
        assertEquals("0125", reread.getPassword().getValue());
        assertEquals(1, (int) reread.getLockWindowType().getValue());
        assertEquals(4, (int) reread.getBlockWindowType().getValue());
        assertEquals(3, (int) reread.getPasswordAttemptsLimit().getValue());
        assertEquals(2, (int) reread.getHistoryTakePhotosPasswordAttempts().getValue());
        assertTrue(reread.isWriteHistoryOpens().getValue());
        assertFalse(reread.isWriteHistoryNotifications().getValue());
        assertTrue(reread.isUnistallProtected().getValue());
        assertFalse(viewModel.isWriteNotifications().getValue());
    }

    @Test
    public void defaultsPassNoTrialOrPaidCheck() {
        ManageAppSettings settings = Storage.getManageAppSettings(app);
        assertEquals(0, (int) settings.getTrialTime().getValue());
        assertFalse(settings.isPaid().getValue());
        assertEquals("", settings.getPassword().getValue());
        assertEquals(3, (int) settings.getBlockWindowType().getValue());

        // With trial time 0 and not paid, a block request opens NoSubscriptionActivity with the
        // NO_SUBSCRIPTION text type; -1 is only what getIntExtra gives if the extra is missing.
        new BlockManager(app, settings).showBlock(1, false, "some.app", false, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NoSubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NoSubscriptionActivity.Type.NO_SUBSCRIPTION, intent.getIntExtra("textType", -1));
    }

    @Test
    public void workerThreadsPostAndSave() throws Exception {
        ManageAppSettings settings = Storage.getManageAppSettings(app);
        ManageApps apps = Storage.getManageApps(app);
        Map<String, Integer> managed = Collections.singletonMap("some.app", 2);
        // An exception thrown on the worker thread would not fail the test by itself, so it is
        // caught into this array and asserted null after join.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                settings.setIsPaid(true);
                apps.postManagedApps(managed);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        worker.join();
        assertNull(failure[0]);
        // Running the main looper delivers what the worker posted, so the live values read below
        // are current.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isPaid().getValue());
        assertEquals(managed, apps.getManagedApps().getValue());
        // New managers on both files show that the background writes were saved, not only posted.
        assertTrue(new ManageAppSettings(app, "Config.data").isPaid().getValue());
        assertEquals(managed, new ManageApps(app, "ManageApps.data").getManagedApps().getValue());
    }

    @Test
    public void malformedFileStartsEmptyAndSavesAgain() throws Exception {
        // The keywords file is filled with cut-off JSON before Storage hands out the store below.
        Files.write(new File(app.getFilesDir(), "ManageKeywords.data").toPath(), "{\"keywords\":[".getBytes());
        ManageKeywords keywords = Storage.getManageKeywords(app);
        // Unparsable content loads as an empty map instead of throwing.
        assertTrue(keywords.getKeywords().getValue().isEmpty());

        // Saving replaces the bad content: a new reader on the file gets exactly the one keyword.
        keywords.setKeywords(Collections.singletonMap("casino", 2));
        assertEquals(Collections.singletonMap("casino", 2),
                new ManageKeywords(app, "ManageKeywords.data").getKeywords().getValue());
    }
}
