/*
 * Robolectric tests of how the connected service reacts to apps being added and removed. A
 * package-added broadcast is expected to give the new package the stored new-apps status and
 * append it to the first condition's tags, and a removal to drop it from both. A game is expected
 * to take the all-games status over a matching store category. Setup clears the shared singletons
 * and swaps in a WorkManager whose executor drops every runnable, so work queued during a test
 * stays queued; teardown removes that WorkManager and unbinds the service.
 */
package com.mw.applockerblocker.services.accessibility;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.mw.applockerblocker.storage.ManageNewApps;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.Category;
import com.mw.applockerblocker.viewModel.classes.Conditions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.mw.applockerblocker.services.accessibility.ServiceHarness.*;
import static org.junit.Assert.assertEquals;

/**
 * Apps installed and removed while the service runs (the receiver's update skip, the queued store
 * check and the other lists are driven in receivers/BackgroundReceiversTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NewAppsTest {
    private static final String GAME = "com.example.game", FRESH = "com.example.fresh", KEPT = "com.example.kept";
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        // A WorkManager that keeps the store check queued and never runs it (it reads the store).
        Configuration configuration = new Configuration.Builder().setExecutor(runnable -> { }).build();
        // setDelegate makes this instance the one WorkManager hands out, so anything enqueued
        // through it reaches the no-op executor built above.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the delegate keeps the no-op WorkManager from reaching later tests.
        WorkManagerImpl.setDelegate(null);
        disconnect();
    }

    /**
     * Tags of the first stored condition; expects at least one condition to be stored.
     */
    private static List<String> tags() {
        return Storage.getManageAppsConditions(RuntimeEnvironment.getApplication()).getConditions().getValue().get(0).getTags();
    }

    /**
     * Managed apps are GAME=1 and KEPT=2, the all-apps and all-games statuses are both 1, and one
     * condition is flagged for all new apps and games. FRESH, added by broadcast, is expected to
     * be managed with status 1 and appended after GAME and KEPT in the tags. GAME's removal is
     * expected to leave only KEPT in both.
     */
    @Test
    public void newAppJoinsListAndConditionsAndRemovedAppLeavesThem() throws Exception {
        installApp(GAME, "Game");
        installApp(KEPT, "Kept");
        Map<String, Integer> apps = new LinkedHashMap<>();
        apps.put(GAME, 1);
        apps.put(KEPT, 2);
        Storage.getManageApps(app).setManagedApps(apps);
        ManageNewApps newApps = Storage.getManageNewApps(app);
        newApps.setAllAppsStatus(1);
        newApps.setAllGamesStatus(1);
        Conditions condition = new Conditions();
        condition.setAllNewApps(true);
        condition.setAllNewGames(true);
        condition.setTags(new ArrayList<>(List.of(GAME, KEPT)));
        Storage.getManageAppsConditions(app).setConditions(new ArrayList<>(Collections.singletonList(condition)));
        connect();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + FRESH)));
        // Runs the main looper so the receiver registered by the connected service handles the
        // broadcast before the asserts.
        idle();
        assertEquals(1, (int) Storage.getManageApps(app).getManagedApps().getValue().get(FRESH));
        assertEquals(List.of(GAME, KEPT, FRESH), tags());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAME)));
        idle();
        assertEquals(Collections.singleton(KEPT), Storage.getManageApps(app).getManagedApps().getValue().keySet());
        assertEquals(Collections.singletonList(KEPT), tags());
    }

    /**
     * The category action maps to 1 while all games get 2. The package whose Category has false as
     * third argument is expected to take the category's 1, and the one with true to take 2 from
     * the all-games rule.
     */
    @Test
    public void storeCategoryRuleYieldsToAllGamesRule() throws Exception {
        ManageNewApps newApps = Storage.getManageNewApps(app);
        newApps.setManagedCategories(Collections.singletonMap("action", 1));
        newApps.setAllGamesStatus(2);
        connect();
        AccessibilityHelper.getInstance().getObservableHelper().getObservingNewApps()
                .checkAndAddTypeStatus(FRESH, new Category("Action", "action", false, "icon"));
        AccessibilityHelper.getInstance().getObservableHelper().getObservingNewApps()
                .checkAndAddTypeStatus("com.example.puzzle", new Category("Action", "action", true, "icon"));
        idle();
        Map<String, Integer> managed = Storage.getManageApps(app).getManagedApps().getValue();
        assertEquals(1, (int) managed.get(FRESH));
        assertEquals(2, (int) managed.get("com.example.puzzle"));
    }
}
