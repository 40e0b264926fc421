/*
 * Exercises the keyword manager screen end to end: adding a word through the add fragment,
 * changing its type, searching, removing, switching the list off, and handing off to the
 * conditions editor. Storage is checked after TestSupport.reset to show the results persist. open
 * returns the ActivityController so one test can recreate the activity as the system would. The
 * add screen is found by its fragment tag "findThisFragment", and Save is expected to remove it.
 */
package com.mw.applockerblocker.activities.ui.managers;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.ConditionsFragment;
import com.mw.applockerblocker.activities.ui.managers.manageKeywords.KeywordsFragment;
import com.mw.applockerblocker.storage.ManageKeywords;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.conditions.KeywordsConditionsViewModel;
import com.mw.applockerblocker.viewModel.keywords.KeywordsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.mw.applockerblocker.activities.ui.managers.ManagerScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeywordsActivityTest {

    @Before
    public void setUp() throws Exception {
        // One launcher app is installed as well, which also marks the walkthroughs as seen so they
        // don't cover the screen.
        TestSupport.reset();
        addLauncherApp("com.example.alpha", "Alpha Chat");
    }

    /**
     * Keeps the pairs in insertion order. Map equality ignores order, so the test asserts stored
     * order separately through keySet.
     */
    private static Map<String, Integer> words(Object... pairs) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], (Integer) pairs[i + 1]);
        return map;
    }

    @Test
    public void keywordsAreAddedToggledSearchedRemovedAndSwitched() throws Exception {
        // Seeds "sport" with type 2 before the screen opens, so the list starts with one row and
        // the new word has something to go in front of.
        Storage.getManageKeywords(app()).setKeywords(words("sport", 2));
        KeywordsActivity activity = Robolectric.buildActivity(KeywordsActivity.class, cardIntent(KeywordsActivity.class,
                "keywordsViewModel", KeywordsViewModel.class, "conditionsViewModel", KeywordsConditionsViewModel.class)).setup().get();
        idle();
        ManageKeywords manager = Storage.getManageKeywords(app());

        // a new word is stored lower-cased, first, with the type picked on the add screen
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The add fragment's view is looked up by tag. If the fragment were not attached, this
        // would be null and the next line would fail.
        View add = activity.getSupportFragmentManager().findFragmentByTag("findThisFragment").getView();
        ((EditText) add.findViewById(R.id.input_word)).setText("News");
        // The block button picks type 1 for the new word, as the stored map below shows.
        add.findViewById(R.id.block_button).performClick();
        idle();
        add.findViewById(R.id.save_button).performClick();
        idle();
        // Save removes the add fragment from the manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("findThisFragment"));
        // "News" was typed but is stored as "news", ahead of the seeded "sport".
        assertEquals(Arrays.asList("news", "sport"), Arrays.asList(manager.getKeywords().getValue().keySet().toArray()));
        assertEquals(words("news", 1, "sport", 2), manager.getKeywords().getValue());

        RecyclerView list = activity.findViewById(R.id.keywords_list);
        // The row shows "Sport" capitalised while storage holds "sport". Tapping the row changes
        // its type from 2 to 1.
        row(list, R.id.word_name, "Sport").performClick();
        idle();
        assertEquals(words("news", 1, "sport", 1), manager.getKeywords().getValue());

        SearchView search = (SearchView) toolbar(activity).getMenu().findItem(R.id.action_search).getActionView();
        // An upper-case prefix still matches, leaving only the Sport row.
        search.setQuery("SPO", false);
        idle();
        assertEquals(Collections.singletonList("Sport"), texts(list, R.id.word_name));
        search.setQuery("", false);
        idle();

        // Removes "news" from storage, which the check after the reset confirms.
        row(list, R.id.word_name, "News").findViewById(R.id.remove_button).performClick();
        idle();
        ((SwitchMaterial) toolbar(activity).getMenu().findItem(R.id.switcher).getActionView()
                .findViewById(R.id.tab_switch)).setChecked(false);
        idle();
        // the second tab is the conditions tab of the keywords lists
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // Robolectric records the started activity instead of launching it. Its intent carries the
        // keyword conditions view model class under "viewModel".
        fragment(activity, ConditionsFragment.class).getView().findViewById(R.id.fab).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeywordsConditionsViewModel.class, started.getSerializableExtra("viewModel"));

        // Fresh managers must read back only "sport" with type 1, and the list switched off.
        TestSupport.reset();
        manager = Storage.getManageKeywords(app());
        assertEquals(words("sport", 1), manager.getKeywords().getValue());
        assertFalse(manager.getIsWorking(true).getValue());
    }

    /**
     * Opens the screen with the same intent as the main card and returns the controller rather
     * than the activity, so a caller can recreate it.
     */
    private static ActivityController<KeywordsActivity> open() {
        ActivityController<KeywordsActivity> controller = Robolectric.buildActivity(KeywordsActivity.class, cardIntent(KeywordsActivity.class,
                "keywordsViewModel", KeywordsViewModel.class, "conditionsViewModel", KeywordsConditionsViewModel.class)).setup();
        idle();
        return controller;
    }

    @Test
    public void addScreenRebuiltBySystemSavesAndListWithoutArgumentsOpens() {
        ActivityController<KeywordsActivity> controller = open();
        controller.get().findViewById(R.id.fab).performClick();
        idle();
        // recreate() destroys the activity and rebuilds it from saved state. The add fragment
        // found by tag afterwards is the restored one, and its Save must still reach storage.
        KeywordsActivity activity = controller.recreate().get();
        idle();
        View add = activity.getSupportFragmentManager().findFragmentByTag("findThisFragment").getView();
        ((EditText) add.findViewById(R.id.input_word)).setText("News");
        add.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals(Collections.singleton("news"), Storage.getManageKeywords(app()).getKeywords().getValue().keySet());

        // A KeywordsFragment created without arguments still has to build its view when it
        // replaces the main container.
        KeywordsFragment bare = new KeywordsFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, bare).commitNow();
        idle();
        assertNotNull(bare.getView());
    }

    @Test
    public void keywordsListGoneWithItsViewLeavesNoObservers() {
        KeywordsActivity activity = open().get();
        KeywordsFragment tab = fragment(activity, KeywordsFragment.class);
        // The view model is taken from the fragment's own scope, so these are the LiveData objects
        // the tab observed.
        KeywordsViewModel viewModel = new ViewModelProvider(tab).get(KeywordsViewModel.class);
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // Both the count and the filtered list must lose their observers when only the view goes
        // away.
        assertFalse(viewModel.getKeywordsCount().hasObservers());
        assertFalse(viewModel.getFilteredKeywordList().hasObservers());
    }
}
