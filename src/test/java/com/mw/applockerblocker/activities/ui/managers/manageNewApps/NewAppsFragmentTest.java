/*
 * Drives the new-apps tab of the apps manager screen under Robolectric and checks that what a tap
 * shows is also what gets stored. A launcher app is installed before each test. The tests then tap
 * the all-apps, all-games and category preferences, let the main looper run with idle(), and read
 * the ManageNewApps values back. The second test also recreates the activity and leaves the tab,
 * then checks that its view model observers are gone.
 */
package com.mw.applockerblocker.activities.ui.managers.manageNewApps;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.managers.AppsActivity;
import com.mw.applockerblocker.storage.ManageNewApps;
import com.mw.applockerblocker.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static com.mw.applockerblocker.activities.ui.managers.ManagerScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewAppsFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        addLauncherApp("com.example.alpha", "Alpha Chat");
    }

    @Test
    public void allAppsAllGamesAndCategoryStatesAreSaved() throws Exception {
        ManageNewApps manager = Storage.getManageNewApps(app());
        AppsActivity activity = appsScreen(1).get();
        NewAppsFragment tab = fragment(activity, NewAppsFragment.class);
        Preference allApps = tab.findPreference("all_apps_pref");
        Preference appsCategories = tab.findPreference("apps_cat_pref");

        // each tap hands the shown state on and the next one (0 -> 2 -> 1 -> 0) is stored and shown
        allApps.performClick();
        idle();
        assertEquals(2, (int) manager.getAllAppsStatus(0).getValue());
        // With all apps at 2 the apps categories entry is disabled, and back at 0 it is enabled
        // again, so categories can be changed only while all apps is at 0.
        assertFalse(appsCategories.isEnabled());
        allApps.performClick();
        idle();
        assertEquals(1, (int) manager.getAllAppsStatus(0).getValue());
        allApps.performClick();
        idle();
        assertEquals(0, (int) manager.getAllAppsStatus(0).getValue());
        assertTrue(appsCategories.isEnabled());
        tab.findPreference("all_games_pref").performClick();
        idle();
        assertEquals(2, (int) manager.getAllGamesStatus(0).getValue());
        assertFalse(tab.findPreference("games_cat_pref").isEnabled());

        // per category: the apps list holds apps categories only; a tap cycles the tapped one
        appsCategories.performClick();
        idle();
        RecyclerView categories = activity.findViewById(R.id.categories_list);
        // Worked trace of the cycle on categories: Art & Design tapped once goes from 0 to 2, and
        // Beauty tapped twice goes from 0 to 2 to 1, which is the map expected further down.
        row(categories, R.id.category_name, "Art & Design").performClick();
        idle();
        row(categories, R.id.category_name, "Beauty").performClick();
        idle();
        row(categories, R.id.category_name, "Beauty").performClick();
        idle();
        // Action appears in the games categories list in the next test, so its absence shows the
        // apps list is not mixing in games categories.
        assertFalse(texts(categories, R.id.category_name).contains("Action"));

        // The values are read again through a manager obtained after reset. The test expects the
        // category map and the games status set earlier to come back from there.
        TestSupport.reset();
        Map<String, Integer> expected = new HashMap<>();
        expected.put("ART_AND_DESIGN", 2);
        expected.put("BEAUTY", 1);
        manager = Storage.getManageNewApps(app());
        assertEquals(expected, manager.getManagedCategories().getValue());
        assertEquals(2, (int) manager.getAllGamesStatus(0).getValue());
    }

    @Test
    public void gamesCategoriesSurviveRecreationAndGoneViewsLeaveNoObservers() {
        ActivityController<AppsActivity> controller = appsScreen(1);
        fragment(controller.get(), NewAppsFragment.class).findPreference("games_cat_pref").performClick();
        idle();
        // Recreating the activity must bring back the games categories list that was open, which
        // still lists Action.
        AppsActivity activity = controller.recreate().get();
        idle();
        assertTrue(texts(activity.findViewById(R.id.categories_list), R.id.category_name).contains("Action"));

        NewAppsFragment tab = fragment(activity, NewAppsFragment.class);
        // Leaving the list must remove the filtered categories observer. Detaching the tab must
        // then remove the working-state observer, so no observer stays tied to a view that is
        // gone.
        activity.onBackPressed();
        idle();
        assertFalse(tab.viewModel.getFilteredCategoriesList().hasObservers());
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        assertFalse(tab.viewModel.getIsWorking().hasObservers());
    }
}
