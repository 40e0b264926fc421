/*
 * Starts the history SettingsActivity and checks that its preferences are stored through
 * ManageAppSettings and shown again. Each switch is matched to the ManageAppSettings getter that
 * holds its value. A click must flip the switch, the stored value, and the value read again from
 * the "Config.data" file. The photo-attempts list is shown only when the device reports a camera.
 * It asks for the CAMERA permission before opening its dialog, and a chosen value is stored as a
 * number and shown in its summary.
 */
package com.mw.applockerblocker.activities.ui.history;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.history.components.PhotoListPreference;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History settings screen: the switches and the photo-attempts list are saved
 * through SettingsViewModel into ManageAppSettings and shown back.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySettingsActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the cached ManageAppSettings and other singletons so each test starts from its
        // own stored defaults.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private PreferenceFragmentCompat start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference fragment sits in the container with id settings; the tests cast it, so
        // another fragment there would fail at this line.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void switchesAreSavedAndShownBack() {
        // Each key is paired with the getter of the value that switch controls; insertion order
        // fixes the order in which the switches are clicked.
        Map<String, Function<ManageAppSettings, LiveData<Boolean>>> switches = new LinkedHashMap<>();
        switches.put("pref_opens", ManageAppSettings::isWriteHistoryOpens);
        switches.put("pref_blocks", ManageAppSettings::isWriteHistoryBlocks);
        switches.put("pref_protects", ManageAppSettings::isWriteHistoryProtects);
        switches.put("pref_password_attempts", ManageAppSettings::isWriteHistoryWrongPasswords);
        switches.put("pref_passwords", ManageAppSettings::isShowHistoryWrongPasswords);
        switches.put("pref_deletes", ManageAppSettings::isWriteHistoryRemoveAttempts);
        switches.put("pref_notifications", ManageAppSettings::isWriteHistoryNotifications);
        // The same cached settings object the screen uses, so a click shows up here at once.
        ManageAppSettings settings = Storage.getManageAppSettings(app);
        PreferenceFragmentCompat fragment = start();

        for (Map.Entry<String, Function<ManageAppSettings, LiveData<Boolean>>> entry : switches.entrySet()) {
            SwitchPreference pref = fragment.findPreference(entry.getKey());
            // The LiveData must already hold a value before the click, because it is unboxed into
            // a boolean here.
            boolean before = entry.getValue().apply(settings).getValue();
            assertEquals(entry.getKey(), before, pref.isChecked());
            pref.performClick();
            assertEquals(entry.getKey(), !before, pref.isChecked());
            // Read back from the settings file, under the key the rest of the app reads.
            assertEquals(entry.getKey(), !before, entry.getValue().apply(new ManageAppSettings(app, "Config.data")).getValue());
        }
        // Without a camera the photo-attempts list is hidden.
        assertFalse(fragment.findPreference("pref_photo_limit").isVisible());
    }

    @Test
    public void photoAttemptsAsksForCameraFirstThenSavesTheLimit() {
        // Reporting a camera makes the photo-attempts list visible; without it, the first test
        // sees it hidden.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PreferenceFragmentCompat fragment = start();
        PhotoListPreference pref = fragment.findPreference("pref_photo_limit");
        assertTrue(pref.isVisible());

        // Without the CAMERA permission, the first click must only request it and open no dialog.
        pref.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(fragment.requireActivity()).getLastRequestedPermission().requestedPermissions);
        // The tag is the one PreferenceFragmentCompat gives to the preference dialogs it shows.
        Fragment dialog = fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNull(dialog);

        // Once the permission is granted, the same click must open the list dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pref.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG"));

        // Runs the change listener as a pick of "3" would: it is stored as the number 3, the list
        // keeps the string "3", and the summary puts " 3 " between the two description strings.
        pref.callChangeListener("3");
        assertEquals(3, (int) Storage.getManageAppSettings(app).getHistoryTakePhotosPasswordAttempts().getValue());
        assertEquals("3", pref.getValue());
        assertEquals(app.getString(R.string.number_of_attempts_description_first) + " 3 "
                + app.getString(R.string.number_of_attempts_description_second_s), pref.getSummary().toString());
    }
}
