/*
 * Runs the app's settings screen. The activity installs a preference fragment and, while it is in
 * front, sets the shared accessibility helper's start-menu flag. The fragment shows each setting
 * from SettingsViewModel LiveData and writes user edits through ManageAppSettings, so most widgets
 * change only when the observed value comes back. It also handles device admin activation for
 * uninstall protection, the uninstall flow, lock and block window choices, and subscription
 * purchase or cancellation. Its observers and listeners use the manager and viewModel passed to
 * the two-argument constructor.
 */
package com.mw.applockerblocker.activities.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.BlockManager;
import com.mw.applockerblocker.billing.BillingManager;
import com.mw.applockerblocker.dialog.Alerts;
import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;
import com.mw.applockerblocker.services.deviceAdmin.AdminReceiver;
import com.mw.applockerblocker.services.deviceAdmin.DeviceAdminHelper;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.viewModel.SettingsViewModel;

public class SettingsActivity extends AppCompatActivity {

    String Tag = "LockNBlock_SettingsActivity";


    /**
     * Static, so it is shared by every instance of this activity. onStop reads it to decide
     * whether to clear the start-menu flag, and onResume resets it to false each time the screen
     * returns.
     */
    private static boolean toBillingPage;

    /**
     * Process-wide helper from getInstance(); onResume and onStop toggle its start-menu state
     * around this screen's visible period.
     */
    public AccessibilityHelper accessibilityHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings);

        accessibilityHelper = AccessibilityHelper.getInstance();

        // Scoped to this activity, so the same view model survives configuration changes while the
        // fragment is rebuilt around it.
        SettingsViewModel viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // replace, not add, so a recreated activity still holds a single settings fragment, built
        // with the current manager and view model.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new SettingsFragment(Storage.getManageAppSettings(getApplication()), viewModel))
                .commit();
    }

    @Override
    public void onResume() {

        toBillingPage = false;

        // Set on every resume, including a return from another screen, so the flag is true
        // whenever settings is in front.
        accessibilityHelper.setInStartMenu(true);

        super.onResume();
    }

    @Override
    public void onStop() {

        // The flag is kept only when toBillingPage is true; otherwise leaving the screen clears
        // what onResume set.
        if(!toBillingPage)
            accessibilityHelper.setInStartMenu(false);

        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed handles leaving the screen; the super result is still returned to the
        // toolbar.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        String Tag = "LockNBlock_SettingsFragment";

        SettingsViewModel viewModel;
        ManageAppSettings manager;

        /**
         * Holds the last value delivered by the paid observer and stays null until that first
         * delivery; the uninstall alert reads it to decide whether to show the subscription notice
         * first.
         */
        Boolean isPaid;

        public SettingsFragment() {
        }

        @SuppressLint("SameParameterValue")
        SettingsFragment(ManageAppSettings manager, SettingsViewModel viewModel) {
            this.manager = manager;
            this.viewModel = viewModel;

            // Any stored lock time is reset to 0 whenever this fragment is built. A value that is
            // already 0 is not written again.
            if (manager.getLockedTime().getValue() != 0) {
                manager.setLockedTime(0);
            }
        }

        /**
         * Opens the system screen that asks to activate AdminReceiver as device admin, with the
         * explanation string shown to the user. Its result comes back to this fragment's
         * onActivityResult under DEVICE_ADMIN_RESULT.
         */
        private void grantDeviceAdmin(Context context) {

            ComponentName componentName = new ComponentName(context, AdminReceiver.class);

            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_activate));

            // The fragment's own startActivityForResult is used, so the result is routed to the
            // fragment rather than only to the activity.
            startActivityForResult(intent, DeviceAdminHelper.DEVICE_ADMIN_RESULT);

        }

        /**
         * While device admin is active, this method disables the admin instead of uninstalling.
         * Only when no admin is active does it open the system uninstall prompt.
         */
        private void removeApp(Context context) {
            if (DeviceAdminHelper.isDeviceAdminEnabled(context)) {
                // The shared flag is set before the admin is disabled, so it is already true
                // during that call.
                DeviceAdminHelper.isAppRemoving = true;
                DeviceAdminHelper.disableDeviceAdmin(context);
            } else {
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE);
                // The package URI names this app, so the system uninstall dialog targets it.
                uninstallIntent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(uninstallIntent);
            }
        }

        /**
         * Confirming the alert starts device admin activation. Declining does nothing, and the
         * protection switch stays as the observer last set it.
         */
        private void showDeviceAdminAlert(Context context){
            Alerts.showDeviceAdminAlert(context, new Alerts.onClickInterface() {
                @Override
                public void onClick() {
                    grantDeviceAdmin(context);
                }
            }, new Alerts.onClickInterface() {
                @Override
                public void onClick() {

                }
            });
        }

        /**
         * Shown before removal for paid users; confirming continues to removeApp, and dismissing
         * aborts the uninstall.
         */
        private void showSubscriptionAlert(Context context){
            Alerts.showSubscriptionCancelNoticeAlert(context, new Alerts.onClickInterface() {
                @Override
                public void onClick() {
                    removeApp(context);
                }
            }, new Alerts.onClickInterface() {
                @Override
                public void onClick() {

                }
            });
        }

        /**
         * Connects a new BillingManager and shows the subscribe dialog only after the connection
         * callback. Only a completed purchase stores isPaid through the manager; cancel and
         * pending leave everything unchanged.
         */
        private void showSubscriptionPlanAlert(Context context){
            BillingManager billingManager = new BillingManager(context);

            billingManager.connect(new BillingManager.OnResult() {
                @Override
                public void onConnected() {

                    billingManager.showSubscribeAlert(getActivity(), new BillingManager.OnPurchaseResult() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onPending() {

                        }

                        @Override
                        public void onPurchased() {
                            manager.setIsPaid(true);
                        }
                    });
                }
            });
        }

        private void showUninstallAlert(Context context){
            Alerts.showUninstallAlert(context, new Alerts.onClickInterface() {
                @Override
                public void onClick() {

                    // Paid users get the subscription notice first and reach removeApp only by
                    // confirming it. Unpaid users go straight to removeApp.
                    if(isPaid){
                        showSubscriptionAlert(context);
                        return;
                    }

                    removeApp(context);
                }
            }, new Alerts.onClickInterface() {
                @Override
                public void onClick() {

                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Only RESULT_OK turns protection on. If the system screen is cancelled, the stored
            // flag stays off.
            if(requestCode == DeviceAdminHelper.DEVICE_ADMIN_RESULT) {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.setIsUninstallProtected(true);
                }
            }

        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.main_preferences, rootKey);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Keys must match those in main_preferences. Every preference looked up here is
            // dereferenced below without a null check.
            Preference pattern = findPreference("pref_pattern");
            Preference pin = findPreference("pref_pin");
            Preference password = findPreference("pref_password");
            Preference uninstall = findPreference("pref_uninstall");
            Preference subscribe = findPreference("pref_subscribe");
            Preference changePlan = findPreference("pref_change_plan");
            Preference changeBlockWindowType = findPreference("pref_block_type");
            Preference cancelSubscription = findPreference("pref_cancel_subscription");

            ListPreference passAttempts = findPreference("pref_pass_attempts");
            ListPreference passLockTime = findPreference("pref_pass_lock_time");
            SwitchPreference uninstallProtection = findPreference("pref_is_uprotected");

            SwitchPreference isAlarmPref = findPreference("pref_is_alarm");


            //region observers
            viewModel.isAlarmSound().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean b) {

                    // Guarded so setChecked runs only when the observed value differs from the
                    // widget.
                    if(isAlarmPref.isChecked() != b)
                        isAlarmPref.setChecked(b);
                }
            });

            viewModel.getPasswordAttemptsLimit().observe(getActivity(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {

                    // ListPreference keeps string values, so the integer is compared as text. For
                    // example, 3 is compared with "3".
                    if(!passAttempts.getValue().equals(integer.toString()))
                        passAttempts.setValue(integer.toString());

                    // A limit of 0 is shown as "Off"; any other value is shown as its number, e.g.
                    // 5 shows "5".
                    passAttempts.setSummary(integer == 0
                            ?
                            "Off"
                            : integer.toString()
                    );

                }
            });

            viewModel.getPasswordLimitLockTime().observe(getActivity(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {

                    // Same string comparison as the attempts limit; the lock time gets no summary
                    // of its own here.
                    if(!passLockTime.getValue().equals(integer.toString()))
                        passLockTime.setValue(integer.toString());

                }
            });


            viewModel.getLockWindowType().observe(getActivity(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {

                    // All three summaries are cleared first so only the current type is marked. 0
                    // marks pattern, 1 marks pin, 2 marks password, and any other value marks
                    // none.
                    pattern.setSummary("");
                    pin.setSummary("");
                    password.setSummary("");

                    if(integer == 0)
                        pattern.setSummary(R.string.current_lock_type);
                    else if(integer == 1)
                        pin.setSummary(R.string.current_lock_type);
                    else if(integer == 2)
                        password.setSummary(R.string.current_lock_type);

                }
            });

            viewModel.getBlockWindowType().observe(getActivity(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    // Type 3 gets the default-page title and icon, and every other value gets the
                    // error-page pair. This matches the 3/4 toggle in the click listener below.
                    if(integer == 3){
                        changeBlockWindowType.setTitle(view.getContext().getString(R.string.default_page));
                        changeBlockWindowType.setIcon(R.drawable.ic_description_grey_24dp);
                    }else{
                        changeBlockWindowType.setTitle(view.getContext().getString(R.string.error_page));
                        changeBlockWindowType.setIcon(R.drawable.ic_warning_grey_24dp);
                    }
                }
            });

            viewModel.getIsPaid().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isPaid) {

                    // Cached on the fragment so the uninstall alert can read it later.
                    SettingsFragment.this.isPaid = isPaid;

                    // The subscribe entry shows only when unpaid, and change-plan and cancel show
                    // only when paid, so exactly one group is visible at a time.
                    subscribe.setVisible(!SettingsFragment.this.isPaid);
                    changePlan.setVisible(SettingsFragment.this.isPaid);
                    cancelSubscription.setVisible(SettingsFragment.this.isPaid);
                }
            });

            viewModel.isUninstallProtected().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean b) {
                    // The switch is on only when the stored flag and the live device admin state
                    // agree. For example, if admin was removed in system settings, the stored
                    // value true still shows off.
                    uninstallProtection.setChecked(b && DeviceAdminHelper.isDeviceAdminEnabled(view.getContext()));
                }
            });
            //endregion


            //region listeners

            isAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    boolean newValueB = ((Boolean) newValue);

                    manager.setIsAlarmSound(newValueB);

                    // Returning false rejects the widget's own state change, so the switch moves
                    // only when the isAlarmSound observer reports the value saved through the
                    // manager.
                    return false;
                }
            });

            passLockTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Entry values arrive as strings and are parsed to int before saving; the
                    // change is rejected here and shown through the lock-time observer.
                    manager.setPasswordLimitLockTime(Integer.parseInt(newValue.toString()));
                    return false;
                }
            });

            changeBlockWindowType.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Toggles between the two block window types: 4 becomes 3, and any other
                    // current value, including 3, becomes 4. For example, from 4 a click stores 3,
                    // and the observer then shows the default-page title.
                    if(viewModel.getBlockWindowType().getValue() == 4){
                        manager.setBlockWindowType(3);
                    }else{
                        manager.setBlockWindowType(4);
                    }

                    return false;
                }
            });

            pattern.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // A new BlockManager is created per click. showSet gets 0 for pattern, 1 for
                    // pin and 2 for password, the same indices the lock-type observer uses.
                    BlockManager blockManager = new BlockManager(view.getContext(), manager);

                    int type = 0;

                    blockManager.showSet(type);

                    return false;
                }
            });
            pin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    BlockManager blockManager = new BlockManager(view.getContext(), manager);

                    int type = 1;

                    blockManager.showSet(type);

                    return false;
                }
            });
            password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    BlockManager blockManager = new BlockManager(view.getContext(), manager);

                    int type = 2;

                    blockManager.showSet(type);

                    return false;
                }
            });

            uninstallProtection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    boolean switchVal = ((Boolean)newValue);

                    // Turning on needs an active device admin. If one exists the flag is set at
                    // once; otherwise the alert may lead to the system screen, and
                    // onActivityResult sets the flag on success.
                    if(switchVal){
                        if(DeviceAdminHelper.isDeviceAdminEnabled(view.getContext())){
                            viewModel.setIsUninstallProtected(true);
                        }else{
                            showDeviceAdminAlert(view.getContext());
                        }
                    }else{

                        // Turning off clears the flag first, then removes device admin only if it
                        // is currently active.
                        viewModel.setIsUninstallProtected(false);

                        if(DeviceAdminHelper.isDeviceAdminEnabled(view.getContext())) {
                            DeviceAdminHelper.disableDeviceAdmin(view.getContext());
                        }

                    }

                    // The switch is not updated here; it follows the isUninstallProtected
                    // observer, which also checks the real admin state.
                    return false;
                }
            });

            uninstall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the confirmation dialog; actual removal happens only after the user
                    // confirms there.
                    showUninstallAlert(view.getContext());

                    return false;
                }
            });

            subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Subscribe and change-plan both open the same plan dialog; the paid observer
                    // decides which entry is visible.
                    showSubscriptionPlanAlert(view.getContext());
                    return false;
                }
            });
            changePlan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showSubscriptionPlanAlert(view.getContext());
                    return false;
                }
            });
            cancelSubscription.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                    // Opens the store's subscription management page in a new task, since
                    // cancellation happens outside the app; the paid flag is not changed here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    return false;
                }
            });

            passAttempts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parsed from the list entry string and saved through the manager; the
                    // attempts observer then updates the value and its summary.
                    int newValueI = Integer.parseInt(newValue.toString());
                    manager.setPasswordAttemptsLimit(newValueI);
                    return false;
                }
            });
            //endregion
        }
    }
}
