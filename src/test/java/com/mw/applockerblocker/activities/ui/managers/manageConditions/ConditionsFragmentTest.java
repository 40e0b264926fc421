/*
 * Checks the conditions tab of the app manager. The tab must list stored conditions as cards with
 * counting chips, open the editor with the right position, flip a single card's flag, switch the
 * tab off and remove cards. The results are confirmed from storage after TestSupport.reset.
 * Conditions are seeded through ManageConditions before the screen opens on its third tab with
 * appsScreen(2).
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.managers.AppsActivity;
import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.mw.applockerblocker.activities.ui.managers.ManagerScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConditionsFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        addLauncherApp("com.example.alpha", "Alpha Chat");
    }

    /**
     * Every condition built here targets alpha only, so its apps chip reads "1". The number of
     * days becomes the chip_days text that the test uses to find cards.
     */
    private static Conditions condition(String... days) {
        Conditions conditions = new Conditions();
        conditions.setDays(Arrays.asList(days));
        conditions.setTags(Arrays.asList("com.example.alpha"));
        return conditions;
    }

    /**
     * Takes the next recorded started intent and checks that it targets the editor, carries the
     * apps conditions view model, and has the expected position. The default of -2 tells a missing
     * extra apart from -1, which the add button sends.
     */
    private static void assertOpensEditor(AppsActivity activity, int position) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConditionsItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppsConditionsViewModel.class, started.getSerializableExtra("viewModel"));
        assertEquals(position, started.getIntExtra("position", -2));
    }

    @Test
    public void conditionsTabListsAddsEditsSwitchesAndRemoves() throws Exception {
        ManageConditions manager = Storage.getManageAppsConditions(app());
        // Two conditions with different day counts make their cards tell apart by the days chip.
        manager.addConditionsItem(condition("Mon", "Tue"));
        manager.addConditionsItem(condition("Mon"));
        AppsActivity activity = appsScreen(2).get();
        RecyclerView list = activity.findViewById(R.id.conditions_list);
        // one card per condition, its chips counting the condition's parts
        assertEquals(Arrays.asList("1", "2"), texts(list, R.id.chip_days));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.chip_apps)).getText().toString());
        // No times were set on these conditions, and the time chip is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.chip_time).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        assertOpensEditor(activity, -1);
        // The two-day card is second, so its edit button sends position 1.
        row(list, R.id.chip_days, "2").findViewById(R.id.edit_button).performClick();
        assertOpensEditor(activity, 1);

        // the card switch stores a copy with the new flag, at the card's place
        row(list, R.id.chip_days, "2").findViewById(R.id.is_working_switcher).performClick();
        idle();
        // Only index 1 changes, and index 0 keeps its flag set.
        assertFalse(manager.getConditions().getValue().get(1).getIsWorking());
        assertTrue(manager.getConditions().getValue().get(0).getIsWorking());

        SwitchMaterial all = toolbar(activity).getMenu()
                .findItem(R.id.switcher).getActionView().findViewById(R.id.tab_switch);
        // Switching the whole tab off is stored separately from the cards' own flags, and it is
        // checked after the reset.
        all.setChecked(false);
        idle();

        // Removes the one-day card, leaving the two-day card as the only one.
        row(list, R.id.chip_days, "1").findViewById(R.id.remove_button).performClick();
        idle();
        assertEquals(Arrays.asList("2"), texts(list, R.id.chip_days));

        List<Conditions> stored = manager.getConditions().getValue();
        assertEquals(1, stored.size());
        // The remaining condition still has the flag its card switch cleared earlier.
        assertFalse(stored.get(0).getIsWorking());

        row(list, R.id.chip_days, "2").findViewById(R.id.remove_button).performClick();
        idle();
        // Removing the last card shows the empty placeholder.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_conditions_layout).getVisibility());
        TestSupport.reset();
        manager = Storage.getManageAppsConditions(app());
        assertEquals(0, manager.getConditions().getValue().size());
        assertFalse(manager.getIsWorking(true).getValue());
    }

    /** The tab's observers go with its view, not with the activity. */
    @Test
    public void conditionsTabObserversGoWithItsView() {
        AppsActivity activity = appsScreen(2).get();
        ConditionsFragment fragment = fragment(activity, ConditionsFragment.class);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        idle();
        // The fragment's viewModel field is reached directly. Both LiveData objects must lose
        // their observers once only the view is destroyed by the detach.
        assertFalse(fragment.viewModel.getConditionsCount().hasObservers());
        assertFalse(fragment.viewModel.getConditions().hasObservers());
    }
}
