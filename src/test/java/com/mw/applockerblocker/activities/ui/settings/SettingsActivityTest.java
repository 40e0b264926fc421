/*
 * Exercises the main settings screen under Robolectric. Each test resets storage, opens
 * SettingsActivity, taps preferences or answers dialogs and password windows, then checks both the
 * ManageAppSettings values and what the preferences show. Dialog buttons are pressed on the latest
 * shown dialog, and password windows are found among the window manager's views. System steps,
 * such as device admin activation, its disabled broadcast and activity results, are played by hand
 * through Robolectric shadows.
 */
package com.mw.applockerblocker.activities.ui.settings;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.blockWindows.BlockManager;
import com.mw.applockerblocker.services.deviceAdmin.AdminReceiver;
import com.mw.applockerblocker.services.deviceAdmin.DeviceAdminHelper;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main settings screen and its title.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private ManageAppSettings settings;
    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;
    /**
     * Component of the app's device admin receiver. It is compared with the admin extra of the
     * activation request and used to set or check whether the admin is active.
     */
    private ComponentName admin;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        settings = Storage.getManageAppSettings(app);
        admin = new ComponentName(app, AdminReceiver.class);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // isAppRemoving is static and so outlives a single test. The paid removal test expects it
        // to be false at its end, so every test begins from false.
        DeviceAdminHelper.isAppRemoving = false;
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // posted work, so the preference fragment under R.id.settings exists when it is looked up.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper now, with no clock advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickOk() {
        // Only the most recently shown dialog is pressed, so calls must follow the order in which
        // the dialogs appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();
    }

    /** Waits for the block window's layout, inflated on a worker thread, then types and enters. */
    private void enterPassword(String password) throws InterruptedException {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
        // Polls up to 500 rounds with a 10 ms sleep each, about five seconds in all, running the
        // looper every round so the inflated layout can be attached. A field that exists but is
        // still disabled is passed over until a later round.
        for (int i = 0; i < 500; i++) {
            idle();
            for (View root : windows.getViews()) {
                TextView field = root.findViewById(R.id.text_password);
                if (field != null && field.isEnabled()) {
                    field.setText(password);
                    root.findViewById(R.id.enter_button).performClick();
                    idle();
                    return;
                }
            }
            Thread.sleep(10);
        }
        // Reached when no enabled password field turned up in time, which fails the calling test.
        throw new AssertionError("no password window");
    }

    @Test
    public void titleIsSettingsNotHistorySettings() {
        start();
        assertEquals(app.getString(R.string.settings), activity.getTitle().toString());
    }

    @Test
    public void setsThePasswordLockOnlyWhenEnteredTwiceAlike() throws Exception {
        start();
        fragment.findPreference("pref_password").performClick();
        // The mismatched abd keeps the stored password as it started. The third entry, abc,
        // matches the first and is what gets stored. After saving, the lock window type is 2 and
        // only the password preference carries the current lock type summary.
        enterPassword("abc");
        enterPassword("abd");
        assertEquals("", settings.getPassword().getValue());
        enterPassword("abc");
        assertEquals("abc", settings.getPassword().getValue());
        assertEquals(2, (int) settings.getLockWindowType().getValue());
        assertEquals(app.getString(R.string.current_lock_type), fragment.findPreference("pref_password").getSummary().toString());
        assertEquals("", fragment.findPreference("pref_pattern").getSummary().toString());
    }

    @Test
    public void setupAgainOnTheSameManagerTakesTheNewPassword() throws Exception {
        start();
        BlockManager blockManager = new BlockManager(activity, settings);
        // The same BlockManager is asked twice to set up the password lock, and the second pair,
        // xyz twice, must replace abc.
        blockManager.showSet(2);
        enterPassword("abc");
        enterPassword("abc");
        blockManager.showSet(2);
        enterPassword("xyz");
        enterPassword("xyz");
        assertEquals("xyz", settings.getPassword().getValue());
    }

    @Test
    public void blockPageTogglesBetweenDefaultAndErrorPage() {
        start();
        // Each tap flips the block window type between 3 and 4. From the default page title a tap
        // stores 4 and shows the error page title, and the next tap stores 3.
        assertEquals(app.getString(R.string.default_page), fragment.findPreference("pref_block_type").getTitle().toString());
        fragment.findPreference("pref_block_type").performClick();
        assertEquals(4, (int) settings.getBlockWindowType().getValue());
        assertEquals(app.getString(R.string.error_page), fragment.findPreference("pref_block_type").getTitle().toString());
        fragment.findPreference("pref_block_type").performClick();
        assertEquals(3, (int) settings.getBlockWindowType().getValue());
    }

    @Test
    public void attemptsLimitLockTimeAndAlarmAreSaved() {
        start();
        ListPreference attempts = fragment.findPreference("pref_pass_attempts");
        // With no limit chosen the summary reads Off.
        assertEquals("Off", attempts.getSummary().toString());
        // callChangeListener runs the change listener directly, as a pick from the list would. The
        // string 5 must come back as the integer 5 in storage and as the list's value and summary.
        attempts.callChangeListener("5");
        assertEquals(5, (int) settings.getPasswordAttemptsLimit().getValue());
        assertEquals("5", attempts.getValue());
        assertEquals("5", attempts.getSummary().toString());

        ListPreference lockTime = fragment.findPreference("pref_pass_lock_time");
        // Lock time works the same way, with 300 stored as an integer.
        lockTime.callChangeListener("300");
        assertEquals(300, (int) settings.getPasswordLimitLockTime().getValue());
        assertEquals("300", lockTime.getValue());

        SwitchPreference alarm = fragment.findPreference("pref_is_alarm");
        alarm.performClick();
        assertTrue(settings.isAlarmSound().getValue());
        assertTrue(alarm.isChecked());
        // A separate ManageAppSettings over Config.data must see the alarm flag, so the switch
        // wrote it through to that store.
        assertTrue(new ManageAppSettings(app, "Config.data").isAlarmSound().getValue());
    }

    @Test
    public void uninstallProtectionGoesThroughDeviceAdmin() {
        start();
        SwitchPreference protection = fragment.findPreference("pref_is_uprotected");
        protection.performClick();
        // The switch first shows a dialog. Its OK starts the system's add device admin request for
        // this app's receiver, and protection stays off until the result arrives.
        clickOk();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(settings.isUnistallProtected().getValue());

        // The user accepts: the system activates the admin and answers RESULT_OK.
        shadowOf(dpm).setActiveAdmin(admin);
        // Only after RESULT_OK, with the admin active, does the setting turn on and the switch
        // show checked.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(settings.isUnistallProtected().getValue());
        assertTrue(protection.isChecked());

        // Turning the switch off needs no dialog here and deactivates the admin at once.
        protection.performClick();
        assertFalse(settings.isUnistallProtected().getValue());
        assertFalse(protection.isChecked());
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    public void removeAppOpensSystemUninstall() {
        start();
        fragment.findPreference("pref_uninstall").performClick();
        clickOk();
        // The system uninstall screen is opened with a package URI for this app.
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }

    @Test
    public void removeAppOfPaidProtectedUserDisablesAdminFirst() {
        // Starts with an active admin and a paid user, so removal has to pass both the
        // subscription notice and the admin.
        shadowOf(dpm).setActiveAdmin(admin);
        settings.setIsPaid(true);
        start();
        fragment.findPreference("pref_uninstall").performClick();
        clickOk();
        // A paid user is told about the subscription before anything is removed.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The second OK only removes the admin, and the uninstall screen is still not started.
        clickOk();
        assertFalse(dpm.isAdminActive(admin));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Robolectric's removeActiveAdmin does not notify; deliver the system's broadcast.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        idle();
        // The uninstall screen starts only once the disabled broadcast has been handled, and the
        // removing flag is cleared by then.
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
        assertFalse(DeviceAdminHelper.isAppRemoving);
    }

    @Test
    public void subscriptionItemsFollowThePaidState() {
        start();
        // Not paid: only the subscribe entry is visible.
        assertTrue(fragment.findPreference("pref_subscribe").isVisible());
        assertFalse(fragment.findPreference("pref_change_plan").isVisible());
        assertFalse(fragment.findPreference("pref_cancel_subscription").isVisible());

        // Subscribe lists the plans; the billing stand-in completes no purchase.
        fragment.findPreference("pref_subscribe").performClick();
        idle();
        AlertDialog planList = (AlertDialog) ShadowDialog.getLatestDialog();
        // The plan list must hold at least one entry for the first one to be picked.
        assertTrue(planList.getListView().getAdapter().getCount() > 0);
        planList.getListView().performItemClick(null, 0, 0);
        idle();
        assertFalse(settings.isPaid().getValue());
        assertTrue(fragment.findPreference("pref_subscribe").isVisible());

        // Setting the paid flag directly is enough, after a looper run, for the screen to swap
        // subscribe for change plan and cancel, so the entries follow the stored paid state.
        settings.setIsPaid(true);
        idle();
        assertFalse(fragment.findPreference("pref_subscribe").isVisible());
        assertTrue(fragment.findPreference("pref_change_plan").isVisible());
        assertTrue(fragment.findPreference("pref_cancel_subscription").isVisible());
        // Cancelling opens the store's subscriptions page with ACTION_VIEW instead of acting
        // inside the app.
        fragment.findPreference("pref_cancel_subscription").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
    }
}
