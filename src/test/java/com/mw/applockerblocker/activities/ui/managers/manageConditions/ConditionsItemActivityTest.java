/*
 * Drives the condition editor activity opened for a new condition at position -1, with either the
 * apps or the keywords conditions view model. Each preference on its settings screen opens a
 * picker. The toolbar Save from the picker returns to the preference list with a summary count.
 * Save on the list itself stores the condition and finishes once enough parts are set. Results are
 * read from summaries, from the activity's itemConditionsViewModel, or from storage after
 * TestSupport.reset. The menu helper from ManagerScreens fires Save, and click looks views up from
 * the window's decor view and then idles.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.components.TimePreference;
import com.mw.applockerblocker.storage.ManageConditions;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.classes.GeoFence;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.KeywordsConditionsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.mw.applockerblocker.activities.ui.managers.ManagerScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConditionsItemActivityTest {

    @Before
    public void setUp() throws Exception {
        // Two apps are installed so the apps picker has more than one row, and the test can check
        // that only the ticked one is kept.
        TestSupport.reset();
        addLauncherApp("com.example.alpha", "Alpha Chat");
        addLauncherApp("com.example.beta", "Beta Maps");
    }

    /** Opens the editor as the conditions tab's add button does. */
    private static ConditionsItemActivity openNew(Class<?> viewModel) {
        // Position -1 marks a new condition. The view model class decides which preferences are
        // visible and where the result is stored.
        Intent intent = new Intent(app(), ConditionsItemActivity.class)
                .putExtra("viewModel", viewModel).putExtra("position", -1);
        ConditionsItemActivity activity = Robolectric.buildActivity(ConditionsItemActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Preference pref(ConditionsItemActivity activity, String key) {
        // The preference fragment is the one hosted in R.id.settings. The lookup returns null for
        // a key it doesn't have.
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference(key);
    }

    private static void click(ConditionsItemActivity activity, int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void editorBuildsChecksAndStoresANewCondition() throws Exception {
        ManageConditions conditions = Storage.getManageAppsConditions(app());
        ConditionsItemActivity activity = openNew(AppsConditionsViewModel.class);
        // The apps editor shows the protection type and hides the words entry.
        assertTrue(pref(activity, "protection_type").isShown());
        assertFalse(pref(activity, "words").isVisible());
        // No choice is made in the dialog this opens, and the saved condition later has blocked
        // type 1.
        pref(activity, "protection_type").performClick();
        idle();

        pref(activity, "apps").performClick();
        idle();
        RecyclerView apps = activity.findViewById(R.id.apps_list);
        // Only Beta is ticked, so the saved tags hold only its package.
        row(apps, R.id.app_text, "Beta Maps").findViewById(R.id.checkbox).performClick();
        // Save on the picker goes back to the preferences, whose apps summary now counts one
        // checked app.
        menu(activity, R.id.action_save);
        assertEquals("1", pref(activity, "apps").getSummary());

        // apps alone are not enough: Save refuses and stores nothing
        menu(activity, R.id.action_save);
        assertEquals(activity.getString(R.string.validate_add_conditions), ShadowToast.getTextOfLatestToast());
        // The refused Save stored nothing.
        assertEquals(0, conditions.getConditions().getValue().size());

        // all seven days mean every day, stored as none
        pref(activity, "days").callChangeListener(new HashSet<>(Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")));
        // callChangeListener runs the preference's listener without a dialog. The summary shows 7
        // even though the stored form of a full week differs.
        idle();
        assertEquals("7", pref(activity, "days").getSummary());
        // This second set replaces the first, and the saved condition has exactly Mon and Wed.
        pref(activity, "days").callChangeListener(new HashSet<>(Arrays.asList("Mon", "Wed")));
        idle();

        pref(activity, "time").performClick();
        idle();
        // On the times screen, the add button opens the period dialog.
        click(activity, R.id.fab);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the from field shows the picker. After setting hour 8 and pressing OK twice, the
        // saved period starts at 8 * 60 = 480, so times are kept as minutes from midnight.
        dialog.findViewById(R.id.time_from_layout).performClick();
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(8);
        dialog.findViewById(R.id.ok_button).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        menu(activity, R.id.action_save);

        // Location permissions are granted before the geofence screen opens, so its input fields
        // can be filled in directly.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        pref(activity, "geofences").performClick();
        idle();
        ((EditText) activity.findViewById(R.id.lat_input)).setText("52.5");
        ((EditText) activity.findViewById(R.id.lng_input)).setText("13.4");
        ((EditText) activity.findViewById(R.id.radius_input)).setText("150");
        // The add button turns the three inputs into one geofence, counted as "1" after Save.
        click(activity, R.id.add_button);
        menu(activity, R.id.action_save);
        assertEquals("1", pref(activity, "geofences").getSummary());

        // With apps, days, a time and a place all set, this Save passes the check, stores the
        // condition and finishes the activity.
        menu(activity, R.id.action_save);
        assertTrue(activity.isFinishing());
        // The reset makes the condition come back through fresh managers from storage.
        TestSupport.reset();
        List<Conditions> stored = Storage.getManageAppsConditions(app()).getConditions().getValue();
        assertEquals(1, stored.size());
        Conditions saved = stored.get(0);
        assertEquals(1, saved.getBlockedType());
        assertEquals(Collections.singletonList("com.example.beta"), saved.getTags());
        assertEquals(new HashSet<>(Arrays.asList("Mon", "Wed")), new HashSet<>(saved.getDays()));
        assertEquals(1, saved.getTimes().size());
        assertEquals(8 * 60, saved.getTimes().get(0).getTimeFrom());
        GeoFence place = saved.getGeoFences().get(0);
        // A delta of 0 requires the typed coordinates and radius to come back exactly.
        assertEquals(52.5, place.getLat(), 0);
        assertEquals(13.4, place.getLng(), 0);
        assertEquals(150f, place.getRadius(), 0);
    }

    /** A row's remove acts on the word it shows after a word is added. */
    @Test
    public void wordsPickerRemovesTheTappedWordAfterAnAdd() {
        // The keywords editor hides the apps entry and uses the words picker instead.
        ConditionsItemActivity activity = openNew(KeywordsConditionsViewModel.class);
        assertFalse(pref(activity, "apps").isVisible());
        pref(activity, "words").performClick();
        idle();
        // Each pass adds one word through the add dialog's input and OK button.
        for (String word : new String[]{"Casino", "Poker"}) {
            click(activity, R.id.fab);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.input_word)).setText(word);
            dialog.findViewById(R.id.ok_button).performClick();
            idle();
        }
        RecyclerView words = activity.findViewById(R.id.keywords_list);
        // The newest word is shown first, Poker above Casino.
        assertEquals(Arrays.asList("Poker", "Casino"), texts(words, R.id.word_text));
        // After the add moved Casino to the second row, its remove button must still drop Casino,
        // leaving only Poker.
        row(words, R.id.word_text, "Casino").findViewById(R.id.remove_button).performClick();
        idle();
        assertEquals(Collections.singletonList("Poker"), texts(words, R.id.word_text));
        menu(activity, R.id.action_save);
        // The summary counts the one remaining word.
        assertEquals("1", pref(activity, "words").getSummary());
    }

    /** A rotation rebuilds the options screen with its view model and keeps the words. */
    @Test
    public void editorOutlivesARotation() {
        Intent intent = new Intent(app(), ConditionsItemActivity.class)
                .putExtra("viewModel", KeywordsConditionsViewModel.class).putExtra("position", -1);
        ActivityController<ConditionsItemActivity> editor = Robolectric.buildActivity(ConditionsItemActivity.class, intent).setup();
        // onWords is called directly on the first instance, giving the editor one word before the
        // rebuild.
        editor.get().onWords(Collections.singletonList("casino"));
        // recreate() destroys and rebuilds the activity. The rebuilt editor must still show the
        // words entry, count one word, and hold "casino" in its conditions' tags.
        ConditionsItemActivity activity = editor.recreate().get();
        idle();
        assertTrue(pref(activity, "words").isVisible());
        assertEquals("1", pref(activity, "words").getSummary());
        assertEquals(Collections.singletonList("casino"), activity.itemConditionsViewModel.getConditions().getTags());
    }

    /** OK keeps the time the picker already shows, and the preference's OK reports it. */
    @Test
    public void okWithoutMovingThePickerKeepsTheShownTime() {
        ConditionsItemActivity activity = openNew(AppsConditionsViewModel.class);
        TimePicker clock = new TimePicker(activity); // a new picker shows the time of day, as the dialogs will
        // Minutes since midnight, so 8:30 gives 8 * 60 + 30 = 510.
        int now = clock.getHour() * 60 + clock.getMinute();

        // Seeds one period starting now, with 0 as its second value, so the times list has a row
        // to tap.
        activity.itemConditionsViewModel.setTimes(Collections.singletonList(new TimePeriod(now, 0)));
        pref(activity, "time").performClick();
        idle();
        ((RecyclerView) activity.findViewById(R.id.times_list)).getChildAt(0).findViewById(R.id.time_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The from field is opened and OK is pressed twice without moving the picker, which still
        // shows the current time.
        dialog.findViewById(R.id.time_from_layout).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        menu(activity, R.id.action_save);
        // The start stays at now because the picker already showed that time.
        assertEquals(now, activity.itemConditionsViewModel.getConditions().getTimes().get(0).getTimeFrom());

        List<Object> reported = new ArrayList<>();
        // A standalone TimePreference with start time now is added to the screen to test what its
        // own dialog reports.
        TimePreference period = new TimePreference(activity);
        period.setKey("period");
        period.setStartTime(now);
        // The listener records each value it is given. add returns true, so the change is
        // accepted.
        period.setOnPreferenceChangeListener((preference, value) -> reported.add(value));
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).getPreferenceScreen().addPreference(period);
        period.performClick();
        idle();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.time_from_layout).performClick();
        // As above, the positive button is pressed twice. Exactly one change must be reported,
        // with its from time equal to now.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, reported.size());
        assertEquals(now, ((TimePreference.TimePeriod) reported.get(0)).getTimeFrom().getTime());
    }
}
