/*
 * Builds the main screen. A loader shows while a background thread inflates the card layout and
 * finds six cards. Then, on the UI thread, each card is bound to view models from this activity's
 * ViewModelProvider, the loader is swapped for the cards, and a one-time tutorial may start. At
 * the same time a billing check on another thread writes the paid flag into the shared settings,
 * and opens the no-subscription screen with a reason code when no trial is active. The trial
 * card's upgrade action opens the subscribe prompt, and a completed purchase also sets that flag.
 */
package com.mw.applockerblocker.activities.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.ZackModz.msg.MyDialog;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.history.HistoryActivity;
import com.mw.applockerblocker.activities.ui.settings.SettingsActivity;
import com.mw.applockerblocker.activities.ui.tutorial.ViewTutorial;
import com.mw.applockerblocker.activities.ui.tutorial.Walkthrough;
import com.mw.applockerblocker.billing.BillingManager;
import com.mw.applockerblocker.billing.NoSubscriptionActivity;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.TrialViewModel;
import com.mw.applockerblocker.viewModel.apps.AppsViewModel;
import com.mw.applockerblocker.viewModel.apps.FirewallAppsViewModel;
import com.mw.applockerblocker.viewModel.apps.NotificationsAppsViewModel;
import com.mw.applockerblocker.viewModel.apps.UninstallAppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.FirewallConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.KeywordsConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.NotificationsConditionsViewModel;
import com.mw.applockerblocker.viewModel.conditions.UninstallConditionsViewModel;
import com.mw.applockerblocker.viewModel.keywords.KeywordsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewAppsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewFirewallAppsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewNotificationsAppsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewUninstallAppsViewModel;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag for every catch block in this class; exceptions are logged at info level and then
     * swallowed, so failures never reach the user.
     */
    String Tag = "LockNBlock_MainActivity";
    /**
     * Shared settings store, assigned in onCreate before checkIsPaid starts; billing callbacks on
     * other threads write the paid flag into it.
     */
    ManageAppSettings appSettings;
    /**
     * The card fields are assigned on the background inflation thread and read afterwards on the
     * UI thread; they stay null until onReady fires, so anything using them earlier, such as the
     * tutorial, must wait for it.
     */
    TrialCard trialCard;
    AppsCard appsCard;
    AppsUninstallCard appsUninstallCard;
    AppsFirewallCard appsFirewallCard;
    AppsNotificationsCard appsNotificationsCard;
    KeywordsCard keywordsCard;
    /**
     * Root of the inflated card layout; it is attached to the scroll view only after every card
     * has its view models.
     */
    View cardsLayout;


    /**
     * Inflates layout_cards with no parent on a new thread, then calls onLayoutReady from that
     * same thread, so the callback must move to the UI thread before touching views. If inflation
     * or any lookup throws, the error is only logged and onReady is never called, leaving the
     * loader on screen.
     */
    private void getCardsLayout(AppCompatActivity appCompatActivity, OnLayoutReady onLayoutReady) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    cardsLayout = View.inflate(appCompatActivity, R.layout.layout_cards, null);
                    trialCard = cardsLayout.findViewById(R.id.trial_card);
                    appsCard = cardsLayout.findViewById(R.id.apps_card);
                    appsUninstallCard = cardsLayout.findViewById(R.id.apps_uninstall_card);
                    appsFirewallCard = cardsLayout.findViewById(R.id.apps_firewall_card);
                    keywordsCard = cardsLayout.findViewById(R.id.keywords_card);
                    appsNotificationsCard = cardsLayout.findViewById(R.id.apps_notifications_card);
                    // Reached only after all six card fields are assigned.
                    onLayoutReady.onReady();
                }catch (Exception e){
                    Log.i(Tag, e.toString());
                }
            }
        }).start();

    }

    /**
     * Opens a fresh billing connection on each call and shows the subscribe prompt once connected.
     * Only a completed purchase changes state, by setting the paid flag; cancel and pending leave
     * it as it was.
     */
    private void showSubscriptionAlert(Activity activity) {
        BillingManager billingManager = new BillingManager(activity);
        billingManager.connect(new BillingManager.OnResult() {
            @Override
            public void onConnected() {
                billingManager.showSubscribeAlert(activity, new BillingManager.OnPurchaseResult() {

                    @Override
                    public void onPurchased() {
                        appSettings.setIsPaid(true);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onPending() {

                    }
                });
            }
        });
    }

    /**
     * Runs the spotlight walkthrough at most once: the "main" flag is saved before the walkthrough
     * is built, so a later exception or an early exit still stops it from repeating on the next
     * launch.
     */
    private void tryStartTutorial() {
        try{
            final SharedPreferences preferences = getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE);
            if (preferences.getBoolean("main", false)) return;

            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("main", true);
            editor.apply();

            // These ids belong to the toolbar menu items inflated in onCreateOptionsMenu.
            View historyView = findViewById(R.id.history_button);
            View settingsView = findViewById(R.id.settings);

            ArrayList<ViewTutorial> walkthroughTuts = new ArrayList<>();
            // Steps run in list order: the apps card image, then settings, then history, each with
            // 30 as its last argument.
            walkthroughTuts.add(new ViewTutorial(appsCard.getImageView(), getString(R.string.spotlight_welcome_title), getString(R.string.spotlight_welcome_description), 30));
            walkthroughTuts.add(new ViewTutorial(settingsView, getString(R.string.spotlight_settings_title), getString(R.string.spotlight_settings_description), 30));
            walkthroughTuts.add(new ViewTutorial(historyView, getString(R.string.spotlight_history_title), getString(R.string.spotlight_history_description), 30));

            Walkthrough mWalkthrough = new Walkthrough(walkthroughTuts, this);
            mWalkthrough.setOnEndListener(new Walkthrough.onEndListener() {
                @Override
                public void onEnd() {
                }
            });
            mWalkthrough.start();
        }catch (Exception e){
            Log.i(Tag, e.toString());
        }

    }

    /**
     * Queries purchase state on a new thread and reacts through callbacks. Purchased sets the paid
     * flag to true. Pending and not found set it to false, and only when the stored trial time no
     * longer counts as an active trial do they open NoSubscriptionActivity. The surrounding
     * try/catch covers only creating and starting the thread, not errors raised inside the
     * callbacks.
     */
    public void checkIsPaid(Context context){
        try{
            new Thread() {
                @Override
                public void run(){
                    BillingManager billingManager = new BillingManager(context);
                    billingManager.connect(new BillingManager.OnResult() {
                        @Override
                        public void onConnected() {
                            billingManager.isPurchased(new BillingManager.IsPurchaseResult() {
                                @Override
                                public void isPending() {
                                    appSettings.setIsPaid(false);
                                    if(!Utils.isActiveTrial(appSettings.getTrialTime().getValue())){
                                        // A pending purchase gets its own reason code, so that
                                        // screen can tell it apart from a missing subscription.
                                        startNoSubscriptionActivity( context, NoSubscriptionActivity.Type.IS_SUBSCRIPTION_PENDING);
                                    }
                                }

                                @Override
                                public void isPurchased() {
                                    appSettings.setIsPaid(true);
                                }

                                @Override
                                public void notFound() {
                                    appSettings.setIsPaid(false);
                                    if(!Utils.isActiveTrial(appSettings.getTrialTime().getValue())){
                                        // Reason choice: IS_TRIAL_EXPIRED when
                                        // Utils.isExpiredLessThreeWeeks holds for the trial time,
                                        // otherwise NO_SUBSCRIPTION.
                                        startNoSubscriptionActivity( context, Utils.isExpiredLessThreeWeeks(appSettings.getTrialTime().getValue()) ? NoSubscriptionActivity.Type.IS_TRIAL_EXPIRED : NoSubscriptionActivity.Type.NO_SUBSCRIPTION);
                                    }
                                }
                            });

                        }
                    });
                }
            }.start();

        }catch (Exception e){
            Log.i(Tag, e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before the content view is set.
        MyDialog.ShowMyMsg(this);

        super.onCreate(savedInstanceState);
        AppCompatActivity appCompatActivity = this;
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ScrollView main = findViewById(R.id.main);
        LinearLayout loader = findViewById(R.id.loader);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_title);
        // Must run before checkIsPaid and the card callback, since both use appSettings.
        appSettings  = Storage.getManageAppSettings(getApplicationContext());

        checkIsPaid(this);

        // The layout is built off the UI thread, and all view work below is posted back with
        // runOnUiThread.
        getCardsLayout(MainActivity.this, new OnLayoutReady () {
            public void onReady(){
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A ViewModelProvider scoped to this activity returns the same instance
                        // for a given class, so making a new provider for each call still shares
                        // view models between calls and keeps them across configuration changes.
                        trialCard.setViewModel(new ViewModelProvider(appCompatActivity).get(TrialViewModel.class), appCompatActivity);
                        appsCard.setViewModel(new ViewModelProvider(appCompatActivity).get(AppsViewModel.class), new ViewModelProvider(appCompatActivity).get(NewAppsViewModel.class), new ViewModelProvider(appCompatActivity).get(AppsConditionsViewModel.class), appCompatActivity);
                        appsUninstallCard.setViewModel(new ViewModelProvider(appCompatActivity).get(UninstallAppsViewModel.class), new ViewModelProvider(appCompatActivity).get(NewUninstallAppsViewModel.class), new ViewModelProvider(appCompatActivity).get(UninstallConditionsViewModel.class), appCompatActivity);
                        appsFirewallCard.setViewModel(new ViewModelProvider(appCompatActivity).get(FirewallAppsViewModel.class), new ViewModelProvider(appCompatActivity).get(NewFirewallAppsViewModel.class), new ViewModelProvider(appCompatActivity).get(FirewallConditionsViewModel.class), appCompatActivity);
                        keywordsCard.setViewModel(new ViewModelProvider(appCompatActivity).get(KeywordsViewModel.class),  new ViewModelProvider(appCompatActivity).get(KeywordsConditionsViewModel.class), appCompatActivity);
                        appsNotificationsCard.setViewModel(new ViewModelProvider(appCompatActivity).get(NotificationsAppsViewModel.class), new ViewModelProvider(appCompatActivity).get(NewNotificationsAppsViewModel.class), new ViewModelProvider(appCompatActivity).get(NotificationsConditionsViewModel.class), appCompatActivity);

                        // The upgrade action reaches the subscribe prompt only through this
                        // listener; TrialCard ignores the tap when none is set.
                        trialCard.setOnUpgradeListener(new TrialCard.OnUpgradeListener() {
                            @Override
                            public void onClick() {
                                showSubscriptionAlert((Activity) appCompatActivity);
                            }
                        });

                        // Attaching and revealing the cards happens only after binding, and the
                        // tutorial starts last, so the apps card image it points at is already on
                        // screen.
                        main.addView(cardsLayout);
                        main.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                        tryStartTutorial();
                    }
                });
            }
        });

        // Zero means no install time has been stored yet, so it is stamped once on first launch
        // and kept on later launches. This runs right after the async work starts, not after the
        // cards load.
        if(appSettings.getInstalledTime() == 0){
            appSettings.setInstalledTime();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final Context context = this;
        final MenuItem settings = menu.findItem(R.id.settings);
        final MenuItem history = menu.findItem(R.id.history_button);

        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(context, SettingsActivity.class);
                // NEW_TASK is added to each launch, including these started from the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            }
        });

        history.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(context, HistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            }
        });

        return true;
    }

    /**
     * textType is one of the NoSubscriptionActivity.Type codes and travels as the int extra
     * "textType". FLAG_ACTIVITY_NEW_TASK lets this start from any Context, including the one
     * handed to the billing thread.
     */
    public void startNoSubscriptionActivity(Context context, int textType){
        Intent intent = new Intent(context, NoSubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("textType", textType);
        context.startActivity(intent);
    }

    /**
     * Fired at most once per getCardsLayout call, on the worker thread rather than the UI thread.
     */
    interface OnLayoutReady {
        void onReady();
    }
}
