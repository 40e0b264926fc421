/*
 * Drives the app manager screen under Robolectric with two fake launcher apps and checks what each
 * user action leaves in storage. Before each test, setUp calls TestSupport.reset and installs the
 * two apps, and every test opens the screen through open with three view model classes. The
 * lock-list classes give the cycling list with a protect option, and the firewall classes give a
 * two-state list. Results are read back through stored or the firewall manager. The idle call
 * after each tap lets queued main-looper work finish before an assertion reads views or storage.
 */
package com.mw.applockerblocker.activities.ui.managers;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.managers.manageApps.AppsFragment;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.apps.AppsViewModel;
import com.mw.applockerblocker.viewModel.apps.FirewallAppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.FirewallConditionsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewAppsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewFirewallAppsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static com.mw.applockerblocker.activities.ui.managers.ManagerScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

    @Before
    public void setUp() throws Exception {
        // The reset has to come before the apps are added, because the first assertion of the apps
        // test expects an empty stored map.
        TestSupport.reset();
        addLauncherApp("com.example.alpha", "Alpha Chat");
        addLauncherApp("com.example.beta", "Beta Maps");
    }

    /**
     * Builds the intent a main card would send, with the three view model classes under the keys
     * the screen reads. setup() carries the activity through to visible so its tabs and fragments
     * exist before idle flushes posted work.
     */
    private static AppsActivity open(Class<?> apps, Class<?> newApps, Class<?> conditions) {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, cardIntent(AppsActivity.class,
                "appsViewModel", apps, "newAppsViewModel", newApps, "conditionsViewModel", conditions)).setup().get();
        idle();
        return activity;
    }

    /**
     * The lock list's stored map from package name to state number. The firewall test reads its
     * own manager instead of this one.
     */
    private static Map<String, Integer> stored() {
        return Storage.getManageApps(app()).getManagedApps().getValue();
    }

    /**
     * Turns alternating package and state arguments into the expected map, so
     * map("com.example.alpha", 2) gives one entry and no arguments give an empty map. An odd
     * argument count fails at pairs[i + 1].
     */
    private static Map<String, Integer> map(Object... pairs) {
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], (Integer) pairs[i + 1]);
        return map;
    }

    @Test
    public void appsTabListsCyclesSearchesBulkSetsAndSwitches() throws Exception {
        assertEquals(map(), stored());
        AppsActivity activity = open(AppsViewModel.class, NewAppsViewModel.class, AppsConditionsViewModel.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(Arrays.asList(activity.getString(R.string.apps), activity.getString(R.string.new_apps_tab),
                activity.getString(R.string.conditions)), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        RecyclerView list = activity.findViewById(R.id.apps_list);
        // The rows are compared as sets, so only which apps are listed is checked, not their
        // order.
        assertEquals(new HashSet<>(Arrays.asList("Alpha Chat", "Beta Maps")), new HashSet<>(texts(list, R.id.app_name)));

        // free -> protected -> blocked -> free, each step stored
        for (Map<String, Integer> expected : Arrays.asList(map("com.example.alpha", 2), map("com.example.alpha", 1), map())) {
            // The expected maps show protected stored as 2 and blocked as 1, while free leaves no
            // entry at all rather than a zero.
            row(list, R.id.app_name, "Alpha Chat").performClick();
            idle();
            assertEquals(expected, stored());
        }

        Toolbar toolbar = toolbar(activity);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // An upper-case query still matches "Beta Maps", so the filter ignores case. Passing false
        // only filters the list and does not submit.
        search.setQuery("MAPS", false);
        idle();
        assertEquals(Collections.singletonList("Beta Maps"), texts(list, R.id.app_name));
        // An empty query brings back both rows.
        search.setQuery("", false);
        idle();
        assertEquals(2, list.getChildCount());

        // Each bulk action rewrites every listed app: block all writes 1 for both apps, protect
        // all overwrites them with 2, and unblock all removes both entries.
        menu(activity, R.id.block_all);
        assertEquals(map("com.example.alpha", 1, "com.example.beta", 1), stored());
        menu(activity, R.id.protect_all);
        assertEquals(map("com.example.alpha", 2, "com.example.beta", 2), stored());
        menu(activity, R.id.unblock_all);
        assertEquals(map(), stored());

        // The switch turns the whole list off, and that is stored apart from the map. Block all
        // still writes the map while the list is off.
        SwitchMaterial switcher = toolbar.getMenu().findItem(R.id.switcher).getActionView().findViewById(R.id.tab_switch);
        switcher.setChecked(false);
        idle();
        menu(activity, R.id.block_all);
        // what was set survives a restart: read back from storage by fresh managers
        TestSupport.reset();
        // After the reset, the off state comes back from storage as false even though true is
        // passed to getIsWorking.
        assertFalse(Storage.getManageApps(app()).getIsWorking(true).getValue());
        assertEquals(map("com.example.alpha", 1, "com.example.beta", 1), stored());
    }

    @Test
    public void appsListGoneWithItsViewLeavesNoObserver() {
        AppsActivity activity = open(AppsViewModel.class, NewAppsViewModel.class, AppsConditionsViewModel.class);
        AppsFragment tab = fragment(activity, AppsFragment.class);
        // ViewModelProvider on the fragment returns the same instance the tab observes. Detaching
        // destroys only the fragment's view, so the assertion holds only if the list observer is
        // removed together with that view.
        AppsViewModel viewModel = new ViewModelProvider(tab).get(AppsViewModel.class);
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        assertFalse(viewModel.getFilteredAppsList().hasObservers());
    }

    @Test
    public void onlyBlockListTogglesFreeAndBlockedWithoutProtectAll() {
        // With the firewall classes, a tap toggles Beta between 1 and no entry, with no protected
        // step in between.
        AppsActivity activity = open(FirewallAppsViewModel.class, NewFirewallAppsViewModel.class, FirewallConditionsViewModel.class);
        RecyclerView list = activity.findViewById(R.id.apps_list);
        for (Map<String, Integer> expected : Arrays.asList(map("com.example.beta", 1), map())) {
            row(list, R.id.app_name, "Beta Maps").performClick();
            idle();
            assertEquals(expected, Storage.getManageFirewallApps(app()).getManagedApps().getValue());
        }
        // The protect-all item exists in the menu but is hidden for this list.
        assertFalse(toolbar(activity).getMenu().findItem(R.id.protect_all).isVisible());
    }
}
