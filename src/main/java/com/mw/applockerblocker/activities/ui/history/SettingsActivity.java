/*
 * Runs the history settings screen. The activity sets up a toolbar with an up arrow, creates an
 * activity-scoped SettingsViewModel, and hands it to a preference fragment through the fragment's
 * constructor. The fragment binds seven switches and one photo-limit list to that view model in a
 * loop: a user change reaches a change listener, which forwards the new value to the view model
 * and rejects the framework's own update. The view model's LiveData then drives the widget through
 * an observer, so every displayed value comes from the view model. The photo-limit entry is hidden
 * on devices without a camera.
 */
package com.mw.applockerblocker.activities.ui.history;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.history.components.PhotoListPreference;
import com.mw.applockerblocker.viewModel.SettingsViewModel;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_settings);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow; a press on it is handled in onSupportNavigateUp.
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.history_settings);

        // The provider is scoped to this activity, so the same view model instance survives
        // configuration changes while the activity is re-created.
        SettingsViewModel viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // Uses replace rather than add, so a fragment restored into R.id.settings after
        // re-creation is swapped for one bound to the current view model, leaving exactly one in
        // the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment(viewModel))
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Runs the normal back behaviour, so the up arrow acts like the back button instead of
        // moving to a declared parent screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        String Tag = "LockNBlock_HistorySettingActivity";

        SettingsViewModel viewModel;

        /**
         * The framework needs a public no-argument constructor to instantiate fragments itself;
         * this one leaves viewModel unset.
         */
        public SettingsFragment() {

        }


        /**
         * Used by the activity to pass in its activity-scoped view model before the fragment is
         * attached.
         */
        SettingsFragment(SettingsViewModel viewModel){
            this.viewModel = viewModel;
        }

        /**
         * True when the package manager reports the camera system feature; it decides whether the
         * photo-limit entry is shown.
         */
        private boolean checkCameraHardware(Context context) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }


        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflates the preference tree; every key looked up in onViewCreated has to exist in
            // this XML resource.
            setPreferencesFromResource(R.xml.history_preferences, rootKey);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            SwitchPreference openPref = findPreference("pref_opens");
            SwitchPreference blockPref = findPreference("pref_blocks");
            SwitchPreference protectPref = findPreference("pref_protects");
            SwitchPreference passwordAttemptsPref = findPreference("pref_password_attempts");
            SwitchPreference wrongPasswordsPref = findPreference("pref_passwords");
            PhotoListPreference photoLimitPref = findPreference("pref_photo_limit");
            SwitchPreference deletePref = findPreference("pref_deletes");
            SwitchPreference notificationsPref = findPreference("pref_notifications");


            // Gives the list an Activity to request the camera permission from; without it, taps
            // on the entry do nothing.
            photoLimitPref.setActivity(getActivity());
            if(!checkCameraHardware(view.getContext())){
                photoLimitPref.setVisible(false);
            }

            // Each observer copies the stored value into its widget. The inequality check skips
            // setChecked when the switch already matches, so an unchanged value leaves the widget
            // alone.
            viewModel.isWriteNotifications().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if(notificationsPref.isChecked() != aBoolean){
                        notificationsPref.setChecked(aBoolean);
                    }
                }
            });
            viewModel.isWriteHistoryOpens().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if(openPref.isChecked() != aBoolean){
                        openPref.setChecked(aBoolean);
                    }
                }
            });
            viewModel.isWriteHistoryBlocks().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if(blockPref.isChecked() != aBoolean){
                        blockPref.setChecked(aBoolean);
                    }
                }
            });
            viewModel.isWriteHistoryProtects().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if(protectPref.isChecked() != aBoolean){
                        protectPref.setChecked(aBoolean);
                    }
                }
            });
            // Key names and flags cross here: pref_password_attempts follows the
            // write-wrong-passwords flag, while pref_passwords, next, follows the
            // show-wrong-passwords flag.
            viewModel.isWriteHistoryWrongPasswords().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if(passwordAttemptsPref.isChecked() != aBoolean){
                        passwordAttemptsPref.setChecked(aBoolean);
                    }
                }
            });
            viewModel.isShowHistoryWrongPasswords().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if(wrongPasswordsPref.isChecked() != aBoolean){
                        wrongPasswordsPref.setChecked(aBoolean);
                    }
                }
            });
            viewModel.isWriteHistoryRemoveAttempts().observe(getActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if(deletePref.isChecked() != aBoolean){
                        deletePref.setChecked(aBoolean);
                    }
                }
            });
            viewModel.getHistoryTakePhotosPasswordAttempts().observe(getActivity(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer limit) {
                    // ListPreference keeps its value as a string, so the integer is compared and
                    // stored in string form, for example 3 becomes "3".
                    if(!photoLimitPref.getValue().equals(limit.toString())){
                        photoLimitPref.setValue(limit.toString());
                    }

                    // Chooses the summary wording by count. With 0 the number is left out and the
                    // plural suffix is used; with 1 the text reads first + " 1 " + singular
                    // suffix; with 3 it reads first + " 3 " + plural suffix.
                    if(limit == 0){
                        photoLimitPref.setSummary(view.getResources().getString(R.string.number_of_attempts_description_first) + " " + view.getResources().getString(R.string.number_of_attempts_description_second_s));
                    } else if(limit == 1){
                        photoLimitPref.setSummary(view.getResources().getString(R.string.number_of_attempts_description_first) + " "+ limit.toString() + " " +view.getResources().getString(R.string.number_of_attempts_description_second));
                    } else {
                        photoLimitPref.setSummary(view.getResources().getString(R.string.number_of_attempts_description_first) + " "+ limit.toString() + " " +view.getResources().getString(R.string.number_of_attempts_description_second_s));
                    }
                }
            });


            // Returning false stops the framework from applying or persisting the change. The
            // switch only flips once the view model emits the new value and the observer above
            // calls setChecked.
            openPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    viewModel.setIsWriteHistoryOpens((Boolean) newValue);
                    return false;
                }
            });
            blockPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    viewModel.setIsWriteHistoryBlocks((Boolean) newValue);
                    return false;
                }
            });
            protectPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    viewModel.setIsWriteHistoryProtects((Boolean) newValue);
                    return false;
                }
            });
            deletePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    viewModel.setIsWriteHistoryRemoveAttempts((Boolean) newValue);
                    return false;
                }
            });
            passwordAttemptsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    viewModel.setIsWriteHistoryWrongPasswords((Boolean) newValue);
                    return false;
                }
            });
            wrongPasswordsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    viewModel.setIsShowHistoryWrongPasswords((Boolean) newValue);
                    return false;
                }
            });
            photoLimitPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The list entry value arrives as a string such as "2" and is parsed to 2
                    // before storing. A non-numeric entry value would throw NumberFormatException
                    // here.
                    viewModel.setHistoryTakePhotosPasswordAttempts(Integer.parseInt(newValue.toString()));
                    return false;
                }
            });
            notificationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    viewModel.setIsWriteNotifications((Boolean)newValue);
                    return false;
                }
            });
        }
    }
}
