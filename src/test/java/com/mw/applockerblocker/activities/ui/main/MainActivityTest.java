/*
 * Starts MainActivity under Robolectric and checks its cards, its trial card, its toolbar menu and
 * the paid check it runs at start. Before each test, setUp clears singletons and purchases, marks
 * the main walkthrough as seen, turns the app's accessibility service on, and starts the trial
 * now. Tests read activities from the shadowed application's queue of started activities. Because
 * the paid check and the content load finish off the main thread, the helpers use
 * TestSupport.waitUntil to wait for them. TestPurchases sets the purchase that the paid check
 * sees, and tearDown clears it so it cannot reach the next test.
 */
package com.mw.applockerblocker.activities.ui.main;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.getkeepsafe.taptargetview.TapTargetView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.google.android.material.chip.Chip;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.TestSupport;
import com.mw.applockerblocker.activities.ui.history.HistoryActivity;
import com.mw.applockerblocker.activities.ui.main.components.AbstractAppsCard;
import com.mw.applockerblocker.activities.ui.main.components.GeneralCard;
import com.mw.applockerblocker.activities.ui.managers.AppsActivity;
import com.mw.applockerblocker.activities.ui.managers.KeywordsActivity;
import com.mw.applockerblocker.activities.ui.settings.SettingsActivity;
import com.mw.applockerblocker.billing.NoSubscriptionActivity;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.apps.AppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.KeywordsConditionsViewModel;
import com.mw.applockerblocker.viewModel.keywords.KeywordsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewAppsViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main screen: cards, trial card, menu, card headers, the paid check at start and subscribing.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Seconds in a day, because trial times are Unix seconds; for example, 8 * DAY puts the trial
     * start 691200 seconds in the past.
     */
    private static final int DAY = 86400;
    private Application app;
    private ManageAppSettings settings;

    /**
     * The walkthrough flag keeps TapTargetView overlays off the cards, and a trial starting now
     * gives the full "7 days left" text.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // No purchase, so a test that needs one must set it itself.
        TestPurchases.set(null, 0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE).edit().putBoolean("main", true).commit();
        setAccessibility(true);
        settings = Storage.getManageAppSettings(app);
        settings.setTrialTime(Utils.GetUnixTime());
    }

    @After
    public void tearDown() {
        // Clears any purchase a test set, so it cannot reach the next test.
        TestPurchases.set(null, 0);
    }

    @Test
    public void showsCardsTrialAndMenu() throws Exception {
        MainActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        for (int id : new int[]{R.id.apps_card, R.id.apps_uninstall_card, R.id.apps_firewall_card,
                R.id.apps_notifications_card, R.id.keywords_card}) {
            GeneralCard card = activity.findViewById(id);
            // With no conditions stored, every card's chip shows "0", and each card's switch
            // starts checked.
            assertEquals("0", ((Chip) card.findViewById(R.id.conditions_chip)).getText().toString());
            assertTrue(card.switchMaterial.isChecked());
        }
        View trialCard = activity.findViewById(R.id.trial_card);
        assertEquals(View.VISIBLE, trialCard.getVisibility());
        // The trial was started in setUp at the current time, so the whole 7 days remain.
        assertEquals("Free trial - 7 days left",
                ((TextView) trialCard.findViewById(R.id.description_view)).getText().toString());
        // Starting the screen must store an install time, checked by reading the settings file
        // again.
        assertTrue(new ManageAppSettings(app, "Config.data").getInstalledTime() > 0);

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Each menu action starts one activity; nextStarted takes them off the queue in the order
        // they were started.
        menu.performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.history_button, 0);
        assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cardHeaderOpensManagerWithExtras() throws Exception {
        MainActivity activity = start();

        GeneralCard apps = activity.findViewById(R.id.apps_card);
        apps.findViewById(R.id.top_container).performClick();
        Intent intent = nextStarted();
        assertEquals(AppsActivity.class.getName(), intent.getComponent().getClassName());
        // The view-model classes travel as Serializable extras so the manager screen can look them
        // up by class; title and color are copied from the card.
        Bundle extras = intent.getExtras();
        assertEquals(AppsViewModel.class, extras.getSerializable("appsViewModel"));
        assertEquals(NewAppsViewModel.class, extras.getSerializable("newAppsViewModel"));
        assertEquals(AppsConditionsViewModel.class, extras.getSerializable("conditionsViewModel"));
        assertEquals(((TextView) apps.findViewById(R.id.title_view)).getText().toString(), extras.getString("Title"));
        assertEquals(apps.getTitleColor(), extras.getInt("Color"));

        activity.findViewById(R.id.keywords_card).findViewById(R.id.top_container).performClick();
        intent = nextStarted();
        assertEquals(KeywordsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(KeywordsViewModel.class, intent.getExtras().getSerializable("keywordsViewModel"));
        assertEquals(KeywordsConditionsViewModel.class, intent.getExtras().getSerializable("conditionsViewModel"));
    }

    @Test
    public void cardsBuiltInCodeShowTheirCounts() throws Exception {
        MainActivity activity = start();
        ViewModelProvider provider = new ViewModelProvider(activity);
        // Cards made in code rather than from the layout must show the same counts once their view
        // models are set.
        KeywordsCard keywords = new KeywordsCard(activity);
        keywords.setViewModel(provider.get(KeywordsViewModel.class), provider.get(KeywordsConditionsViewModel.class), activity);
        AbstractAppsCard apps = new AbstractAppsCard(activity);
        apps.setViewModel(provider.get(AppsViewModel.class), provider.get(NewAppsViewModel.class),
                provider.get(AppsConditionsViewModel.class), activity);
        // Lets the view models' LiveData deliver the counts to the chips.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((Chip) keywords.findViewById(R.id.words_chip)).getText().toString());
        assertEquals("0", ((Chip) apps.findViewById(R.id.conditions_chip)).getText().toString());
    }

    @Test
    public void cardHeaderWithoutAccessibilityLeadsToItsSettings() throws Exception {
        // With the service turned off, a header click must show a dialog and start nothing until
        // its OK button sends the user to the system accessibility settings.
        setAccessibility(false);
        MainActivity activity = start();

        activity.findViewById(R.id.apps_card).findViewById(R.id.top_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void expiredTrialUnpaidOpensNoSubscription() throws Exception {
        // A trial started 8 days ago has run out; the stored paid flag is set to true so the test
        // can see the check clear it when there is no purchase.
        settings.setTrialTime(Utils.GetUnixTime() - 8 * DAY);
        settings.setIsPaid(true);
        MainActivity activity = start();

        Intent intent = waitForStarted();
        assertEquals(NoSubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NoSubscriptionActivity.Type.IS_TRIAL_EXPIRED, intent.getIntExtra("textType", -1));
        // The paid check starts the screen with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(settings.isPaid().getValue());
        // The cleared flag must also be written to the settings file, not only to the cached
        // object.
        assertFalse(new ManageAppSettings(app, "Config.data").isPaid().getValue());
        NoSubscriptionActivity screen = Robolectric.buildActivity(NoSubscriptionActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.trial_expired),
                ((TextView) screen.findViewById(R.id.no_subscription_text)).getText().toString());

        // With the trial started 30 days ago, a second check must report NO_SUBSCRIPTION instead
        // of IS_TRIAL_EXPIRED.
        settings.setTrialTime(Utils.GetUnixTime() - 30 * DAY);
        activity.checkIsPaid(activity);
        assertEquals(NoSubscriptionActivity.Type.NO_SUBSCRIPTION, waitForStarted().getIntExtra("textType", -1));
    }

    @Test
    public void subscribeListsPlansAndStandInBuysNothing() throws Exception {
        MainActivity activity = start();

        activity.findViewById(R.id.trial_card).findViewById(R.id.top_container).performClick();
        // The trial card's dialog leads to the plans list through its cancel button; the list then
        // has 4 entries, from month_subscription at 0 to year_subscription at 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        AlertDialog plans = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = plans.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("month_subscription", list.getAdapter().getItem(0));
        assertEquals("year_subscription", list.getAdapter().getItem(3));
        // Picking the last plan must close the list but mark nothing as paid, so the trial card
        // stays.
        list.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plans.isShowing());
        assertFalse(settings.isPaid().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_card).getVisibility());
    }

    @Test
    public void purchaseFromTestSeamMakesPaidAndPendingStaysUnpaid() throws Exception {
        // The expired trial makes the paid check depend on the purchase, so a PENDING one must
        // lead to the pending screen.
        settings.setTrialTime(Utils.GetUnixTime() - 8 * DAY);
        TestPurchases.set("month_subscription", Purchase.PurchaseState.PENDING);
        MainActivity activity = start();
        assertEquals(NoSubscriptionActivity.Type.IS_SUBSCRIPTION_PENDING, waitForStarted().getIntExtra("textType", -1));
        assertFalse(settings.isPaid().getValue());

        TestPurchases.set("month_subscription", Purchase.PurchaseState.PURCHASED);
        activity.checkIsPaid(activity);
        // The check runs on another thread, so the test waits for the flag; once it is paid, no
        // further screen may be started.
        TestSupport.waitUntil(() -> settings.isPaid().getValue());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void walkthroughShowsOnlyOnFirstOpen() throws Exception {
        SharedPreferences tutorial = app.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE);
        tutorial.edit().clear().commit();
        assertTrue(hasWalkthrough(start()));
        assertTrue(tutorial.getBoolean("main", false));
        assertFalse(hasWalkthrough(start()));
    }

    /**
     * Looks only at direct children of the decor view, which is where the walkthrough overlay is
     * added.
     */
    private static boolean hasWalkthrough(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return true;
        }
        return false;
    }

    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content is put into the ScrollView after work off the main thread, so waitUntil
        // idles the main looper until the first child appears, failing after 500 tries about 10 ms
        // apart.
        TestSupport.waitUntil(() -> ((ScrollView) activity.findViewById(R.id.main)).getChildCount() > 0);
        return activity;
    }

    private void setAccessibility(boolean on) {
        // The app's service is listed as enabled in the secure setting; null removes every entry
        // so the app sees it turned off.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? app.getPackageName() + "/.services.accessibility.LockNBlockService" : null);
    }

    private Intent nextStarted() {
        // Takes the oldest started activity off the queue and fails at once if none was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /**
     * The paid check runs on its own thread; waits for the activity it starts.
     */
    private Intent waitForStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda hand back the Intent, since a lambda can only capture
        // effectively final locals; each try takes one intent off the queue.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
