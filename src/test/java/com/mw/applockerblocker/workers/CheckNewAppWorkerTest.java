/*
 * Runs CheckNewAppWorker for the package com.rpg directly, with LockNBlockService set up and
 * connected first. Jsoup fetches are answered by ShadowPlayStorePage from a given HTML string. The
 * tests check that a genre found on the page maps to a stored category whose value is copied to
 * the app, and how the result depends on the run attempt count.
 */
package com.mw.applockerblocker.workers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.services.accessibility.LockNBlockService;
import com.mw.applockerblocker.storage.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * CheckNewAppWorker with the accessibility service connected, as when
 * AppsInstallReceiver enqueues it. The store page is a local document (no network).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayStorePage.class)
public class CheckNewAppWorkerTest {
    private Application app;
    private LockNBlockService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowPlayStorePage.requestedUrl = null;
        service = Robolectric.setupService(LockNBlockService.class);
        // onServiceConnected is protected, so it is called through reflection; getDeclaredMethod
        // finds it only because LockNBlockService declares its own override.
        Method connected = LockNBlockService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        service.onUnbind(new Intent());
    }

    private ListenableWorker.Result run(String html, int attempt) {
        ShadowPlayStorePage.html = html;
        // Input app=com.rpg, no tags and the given run attempt count; Runnable::run as the
        // background executor runs any task at once on this thread.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("app", "com.rpg").build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), attempt, Runnable::run, null, null, null, null);
        // doWork runs on the test thread without WorkManager; idling the main looper afterwards
        // lets anything it posted reach the stores.
        ListenableWorker.Result result = new CheckNewAppWorker(app, parameters).doWork();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** "Role Playing" must become role_playing to match the ROLE_PLAYING key. */
    @Test
    public void genreWithSpacesIsMatchedToItsCategory() {
        // Category ROLE_PLAYING carries 2; once the genre matches, com.rpg must be stored with
        // that same 2.
        Storage.getManageNewApps(app).setManagedCategories(Collections.singletonMap("ROLE_PLAYING", 2));
        assertEquals(ListenableWorker.Result.success(),
                run("<div><span itemprop=\"genre\">Role Playing</span></div>", 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.rpg&hl=en", ShadowPlayStorePage.requestedUrl);
        assertEquals(Integer.valueOf(2), Storage.getManageApps(app).getManagedApps().getValue().get("com.rpg"));
    }

    @Test
    public void retriesWithoutGenreAndFailsAfterFourRuns() {
        // Attempt counts 0 to 3 make four runs: at 3 a page without a genre asks for a retry, and
        // at 4 the worker fails without fetching, so requestedUrl stays null.
        assertEquals(ListenableWorker.Result.retry(), run("<p>not found</p>", 3));
        ShadowPlayStorePage.requestedUrl = null;
        assertEquals(ListenableWorker.Result.failure(), run("", 4));
        assertNull(ShadowPlayStorePage.requestedUrl);
    }
}
