/*
 * Edits one blocking condition: the activity takes a list view model class and a position from its
 * intent, builds an item view model holding the condition being edited, and shows a preference
 * fragment in its settings container. The fragment observes the item view model's LiveData to fill
 * summaries and to keep local copies of the selections. Its listeners either write changes back to
 * the item view model or open a sub-screen (apps, keywords, categories, times, map) in the same
 * container. The activity implements those sub-screens' save callbacks, and each callback writes
 * its list into the item view model, so the fragment's observers show it when Back brings the
 * fragment back. The save menu item validates the copies and the condition, then calls onEnd,
 * which adds the condition only when it is new, refreshes the active conditions and closes the
 * screen.
 */
package com.mw.applockerblocker.activities.ui.managers.manageConditions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.managers.components.BlockPreference;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.apps.AppsFragment;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.categories.CategoriesFragment;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.components.BluetoothPreference;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.components.TimePreference;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.components.WifiPreference;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.geo.MapFragment;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.keywords.KeywordsFragment;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.times.TimesFragment;
import com.mw.applockerblocker.dialog.Alerts;
import com.mw.applockerblocker.geofence.GeofenceManager;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.classes.AbstractConditionsViewModel;
import com.mw.applockerblocker.viewModel.classes.BlockedType;
import com.mw.applockerblocker.viewModel.classes.Conditions;
import com.mw.applockerblocker.viewModel.classes.GeoFence;
import com.mw.applockerblocker.viewModel.classes.Network;
import com.mw.applockerblocker.viewModel.classes.TimePeriod;
import com.mw.applockerblocker.viewModel.conditions.ItemConditionsViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Apps and keywords both arrive as plain string lists and both go to the same tags field of the
 * item view model; the list view model's tags type decides which of the two the condition uses.
 */
public class ConditionsItemActivity extends AppCompatActivity
    implements AppsFragment.OnAppsSave,
               KeywordsFragment.OnWordsSave,
                CategoriesFragment.OnCategoriesSave,
                MapFragment.OnGeofencesSave,
                TimesFragment.OnTimesSave {

    /**
     * List-level view model, whose class comes from the "viewModel" intent extra; it supplies the
     * manager, the tags type, the only-block flag and addConditions.
     */
    AbstractConditionsViewModel viewModel;
    /**
     * Scoped to this activity through ViewModelProvider, so the fragment in onViewCreated and
     * every save callback reach the same instance.
     */
    ItemConditionsViewModel itemConditionsViewModel;

    String Tag = "LockNBlock_ConditionsItemActivity";

    /**
     * -1 means a new condition; any other value is passed to setConditions as the index of an
     * existing one, and only -1 makes onEnd call addConditions.
     */
    int position = -1;

    ConditionsItemOptions conditionsItemOptions;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApps(List<String> apps) {
        itemConditionsViewModel.setTags(apps);
    }

    @Override
    public void onCategories(List<String> categories) {itemConditionsViewModel.setCategories(categories); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions_item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.conditions);

        try{
            // The extra holds a Class object, which is used as the ViewModelProvider key, so the
            // caller chooses which list view model type backs this screen.
            Class viewModelClass = (Class) getIntent().getSerializableExtra("viewModel");
            position = getIntent().getIntExtra("position", -1);

            if (viewModelClass != null) viewModel = (AbstractConditionsViewModel) new ViewModelProvider(this).get(viewModelClass);
            itemConditionsViewModel = new ViewModelProvider(this).get(ItemConditionsViewModel.class);
            // A rebuilt screen keeps the condition being edited, which the view model outlives.
            if (itemConditionsViewModel.getConditions() == null) itemConditionsViewModel.setConditions(viewModel.getManager(), position);

            // Passing the item view model and both flags straight in means this first fragment
            // instance does not have to look them up in onViewCreated.
            conditionsItemOptions = new ConditionsItemOptions(itemConditionsViewModel, viewModel.getTagsType(), viewModel.isOnlyBlock());
            // Sub-screens later replace this same container, so the options fragment and every
            // sub-screen take turns in R.id.settings.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, conditionsItemOptions).commit();
        }catch (Exception e){
            // Any exception in this block is recorded and logged, and no fragment is then
            // committed, which leaves the settings container empty.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    /**
     * Called from the fragment's save item only after validateCondition passes. The refresh makes
     * ConditionsStateObserver re-read the active conditions so a saved change takes effect, and
     * onBackPressed then leaves the screen, or first pops a sub-screen if one is on the back
     * stack.
     */
    public void onEnd(Conditions conditions) {
        if (position == -1) viewModel.addConditions(conditions);
        ConditionsStateObserver.getInstance(getApplicationContext()).refreshActiveConditions();
        onBackPressed();
    }

    @Override
    public void onGeofences(List<GeoFence> geoFences) {
        itemConditionsViewModel.setGeofences(geoFences);
    }

    /**
     * The up arrow acts like Back, so inside a sub-screen it pops back to the options instead of
     * leaving; active conditions are refreshed each time, whether or not anything was saved.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        ConditionsStateObserver.getInstance(getApplicationContext()).refreshActiveConditions();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onTimes(List<TimePeriod> times) {
        itemConditionsViewModel.setTimes(times);
    }

    @Override
    public void onWords(List<String> words) {
        itemConditionsViewModel.setTags(words);
    }

    /**
     * The framework re-instantiates fragments through the public no-arg constructor. The
     * three-argument constructor sets viewModel, tagsType and isOnlyBlock; after the no-arg one,
     * onViewCreated takes them from the activity.
     */
    public static class ConditionsItemOptions extends PreferenceFragmentCompat {

        String Tag = "LockNBlock_ConditionsItemFragment";
        ItemConditionsViewModel viewModel;

        /**
         * Chooses between the apps and the words setup in onViewCreated and which tag check
         * validateCondition applies; it defaults to APPS until it is set by the constructor or
         * taken from the activity.
         */
        int tagsType = Conditions.TagsType.APPS;
        /**
         * This and the lists below are local copies refreshed by the observers; validateCondition
         * reads them, and they are handed to the sub-screens so each one opens with the current
         * selection.
         */
        ArrayList<String> selectedCategories = new ArrayList<>();
        /**
         * Either flag set to true satisfies the apps requirement in validateCondition even when no
         * app or category is chosen.
         */
        boolean isAllGames = false;
        boolean isAllApps = false;

        ArrayList<String> selectedTags = new ArrayList<>();
        ArrayList<GeoFence> selectedGeoFences = new ArrayList<>();
        ArrayList<TimePeriod> selectedTimes = new ArrayList<>();
        /**
         * Kept as fields because observeApps and observeWords change their visibility and summary
         * outside onViewCreated.
         */
        Preference appsPref, wordsPref;
        PreferenceCategory newAppsCategory, tagsCategory;

        /**
         * When true, the protection type category is left alone and the blocked type is forced to
         * BLOCKED in onViewCreated.
         */
        boolean isOnlyBlock = false;

        public ConditionsItemOptions() { }
        public ConditionsItemOptions(ItemConditionsViewModel viewModel, int tagsType, boolean isOnlyBlock){
            this.viewModel = viewModel;
            this.tagsType = tagsType;
            this.isOnlyBlock = isOnlyBlock;
        }

        /**
         * Adding the replace to the back stack lets Back return here; the view is rebuilt,
         * onViewCreated runs again, and its fresh observers deliver whatever the sub-screen saved
         * into the view model.
         */
        private void goToFragment(Fragment fragment){
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, fragment,"findThisFragment")
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * Sets up the apps variant: it shows the new-apps category and the apps entry, titles the
         * tags category, and mirrors the tag list into selectedTags.
         */
        private void observeApps(){
            newAppsCategory.setVisible(true);
            appsPref.setVisible(true);
            tagsCategory.setTitle(R.string.apps);
            // The owner is the view, so the observer goes with it. Tag changes pushed by a
            // sub-screen reach the next view's observer when Back brings the view back.
            viewModel.getTags().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> tags) {
                    // With no tags the summary is a prompt; with three chosen apps it reads "3".
                    String summary = tags.size() == 0 ? getContext().getString(R.string.choose_protect_apps): String.valueOf(tags.size());
                    appsPref.setSummary(summary);
                    selectedTags = new ArrayList<>(tags);
                }
            });
        }

        /**
         * Words variant of observeApps: it shows only the words entry, with a keyword prompt when
         * empty and otherwise the keyword count.
         */
        private void observeWords(){
            tagsCategory.setTitle(R.string.words);
            wordsPref.setVisible(true);
            viewModel.getTags().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> tags) {
                    String summary = tags.size() == 0 ? getContext().getString(R.string.add_keywords_to_block): String.valueOf(tags.size());
                    wordsPref.setSummary(summary);
                    selectedTags = new ArrayList<>(tags);
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this the fragment's onCreateOptionsMenu is never called, and the save item
            // would not appear.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_conditions_categories, menu);
            MenuItem addItem = menu.findItem(R.id.action_save);
            addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // A failed check shows its toast and leaves the screen open with nothing
                    // saved.
                    if (!validateCondition()) return false;

                    // Assumes the host is ConditionsItemActivity; onEnd receives the same
                    // Conditions object the view model has been editing.
                    ConditionsItemActivity activity = (ConditionsItemActivity) getActivity();
                    activity.onEnd(viewModel.getConditions());
                    return false;
                }
            });
            super.onCreateOptionsMenu(menu, inflater);
        }

        private boolean validateCondition(){
            // Checks run in order and stop at the first failure. Tags, categories and the all-apps
            // and all-games flags come from the local copies; times, Bluetooth, Wi-Fi, geofences
            // and days come from the Conditions object. At least one real restriction is required,
            // and a day list of 0 or 7 entries counts as none, so a condition with only five days
            // chosen passes while one with all seven and nothing else fails. For example, an apps
            // condition with no tags passes the first check when isAllApps is true.
            Conditions conditions = viewModel.getConditions();
            // on apps
            if (selectedTags.size() == 0 && tagsType == Conditions.TagsType.APPS && !isAllApps && !isAllGames && selectedCategories.size() == 0) {
                Toast.makeText(getActivity(), R.string.validate_add_app, Toast.LENGTH_LONG).show();
                return false;
            }

            // on words
            if (selectedTags.size() == 0 && tagsType == Conditions.TagsType.WORDS) {
                Toast.makeText(getActivity(), R.string.validate_add_word, Toast.LENGTH_LONG).show();
                return false;
            }

            //  validate at least 1 of the conditions
            if (conditions.getTimes().size() == 0
                    && conditions.getBluetooth().size() == 0
                    && conditions.getWifi().size() == 0
                    && conditions.getGeoFences().size() == 0
                    && (conditions.getDays().size() == 7 || conditions.getDays().size() == 0)) {
                Toast.makeText(getActivity(), R.string.validate_add_conditions, Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Builds the preference tree from XML; onViewCreated finds every entry in it by key.
            setPreferencesFromResource(R.xml.conditions_preferences, rootKey);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            //prevent crashing when double tap the preference button
            FragmentManager manager = getFragmentManager();
            // A picker already under this tag means one is showing, and returning early stops a
            // second one from being stacked on it.
            Fragment frag = manager.findFragmentByTag("TIME_PICKER");
            if (frag != null) {
                return;
            }

            DialogFragment dialogFragment = null;
            if (preference instanceof TimePreference) {
                // Time preferences get their own picker built from the preference key; every other
                // preference falls back to the default dialog.
                dialogFragment = TimePreference.TimePickerCompat.newInstance(preference.getKey());
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getFragmentManager(), "TIME_PICKER");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        /**
         * Runs on first display and again each time Back returns from a sub-screen, so all
         * observers and listeners are registered afresh against the new view. When the fragment
         * was rebuilt through the no-arg constructor, viewModel is null and the view model and
         * flags are taken from the activity before anything else runs.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (viewModel == null) {
                ConditionsItemActivity activity = (ConditionsItemActivity) getActivity();
                viewModel = activity.itemConditionsViewModel;
                tagsType = activity.viewModel.getTagsType();
                isOnlyBlock = activity.viewModel.isOnlyBlock();
            }

            BlockPreference protectionTypePref = findPreference("protection_type");
            // Hardware presence decides both whether the Wi-Fi and Bluetooth entries are shown and
            // whether their observers are registered below.
            boolean isWifiExists = ConditionsHelper.isWifiExists(getContext());
            boolean isBluetoothExists = ConditionsHelper.isBluetoothExists(view.getContext());

            GeofenceManager geofenceManager = GeofenceManager.getInstance(getActivity().getApplicationContext());

            appsPref = findPreference("apps");
            wordsPref = findPreference("words");
            newAppsCategory = findPreference("new_apps_cat");
            tagsCategory = findPreference("tags_cat");
            SwitchPreference allAppsPref = findPreference("all_apps");
            SwitchPreference allGamesPref = findPreference("all_games");
            Preference appsCategoriesPref = findPreference("apps_cat");
            Preference gamesCategoriesPref = findPreference("games_cat");
            MultiSelectListPreference daysPref = findPreference("days");
            Preference timePref = findPreference("time");
            WifiPreference wifiPref = findPreference("wifi");
            BluetoothPreference bluetoothPref = findPreference("bluetooth");
            Preference geoPref = findPreference("geofences");
            PreferenceCategory protectionCategoryPref = findPreference("protection_type_cat");


            if (!isWifiExists)      wifiPref.setVisible(false);
            if (!isBluetoothExists) bluetoothPref.setVisible(false);

            // The blocked type observer is attached only once the preference reports it has
            // loaded, and it is owned by the activity, not by the fragment's view.
            if (!isOnlyBlock) {
                protectionCategoryPref.setVisible(true);
                protectionTypePref.setOnLoadListener(new BlockPreference.OnLoadLisntener() {
                    @Override
                    public void onLoad() {
                        viewModel.getBlockedType().observe(getActivity(), new Observer<Integer>() {
                            @Override
                            public void onChanged(Integer blockType) {
                                protectionTypePref.setBlockType(blockType);
                            }
                        });
                    }
                });
            }else{
                // In only-block mode no protection type can be chosen, so the view model is set to
                // BLOCKED unless it already holds that value.
                if (viewModel.getBlockedType().getValue() != BlockedType.BLOCKED) viewModel.setBlockedType(BlockedType.BLOCKED);
            }

            if (tagsType == Conditions.TagsType.APPS) observeApps();
            else observeWords();

            viewModel.isAllNewApps().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isAll) {
                    // The check avoids setting a state the switch already shows. While all new
                    // apps are included, the apps categories entry is disabled because picking
                    // categories would add nothing.
                    if (allAppsPref.isChecked() != isAll) allAppsPref.setChecked(isAll);
                    isAllApps = isAll;
                    appsCategoriesPref.setEnabled(!isAll);
                }
            });

            viewModel.isAllNewGames().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isAll) {
                    if (allGamesPref.isChecked() != isAll) allGamesPref.setChecked(isAll);
                    isAllGames = isAll;
                    gamesCategoriesPref.setEnabled(!isAll);
                }
            });

            viewModel.getCategories().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> categories) {
                    selectedCategories = new ArrayList<>(categories);
                }
            });

            viewModel.getAppsCategoriesCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer count) {
                    // A count of zero clears the summary rather than showing "0".
                    if (count > 0) appsCategoriesPref.setSummary(String.valueOf(count));
                    else appsCategoriesPref.setSummary("");
                }
            });

            viewModel.getGamesCategoriesCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer count) {
                    if (count > 0) gamesCategoriesPref.setSummary(String.valueOf(count));
                    else gamesCategoriesPref.setSummary("");
                }
            });

            // observe the conditions
            viewModel.getDays().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> days) {
                    // An empty day list means every day: the summary then reads "7" and every
                    // value from days_values is checked, while a list of three days shows "3" with
                    // just those checked.
                    String summary = String.valueOf(days.size() == 0 ? 7 : days.size());
                    daysPref.setSummary(summary);
                    if (days.size() == 0) daysPref.setValues(new HashSet<>(Arrays.asList(getContext().getResources().getStringArray(R.array.days_values))));
                    else daysPref.setValues(new HashSet<>(days));
                }
            });

            viewModel.getTimes().observe(getViewLifecycleOwner(), new Observer<List<TimePeriod>>() {
                @Override
                public void onChanged(List<TimePeriod> times) {
                    // Shows the number of time periods, or a prompt when there are none, and keeps
                    // selectedTimes for opening TimesFragment.
                    String summary = times.size() > 0 ? String.valueOf(times.size()) : getContext().getString(R.string.enable_lock_time);
                    timePref.setSummary(summary);
                    selectedTimes = new ArrayList<>(times);
                }
            });

            if (isWifiExists) {
                viewModel.getWifi().observe(getViewLifecycleOwner(), new Observer<List<Network>>() {
                    @Override
                    public void onChanged(List<Network> wifi) {
                        // The preference also receives the chosen networks so its own selection
                        // matches the view model.
                        String summary = wifi.size() > 0 ? String.valueOf(wifi.size()) : getContext().getString(R.string.enable_lock_wifi);
                        wifiPref.setSummary(summary);
                        wifiPref.setSelectedNetworks(wifi);
                    }
                });
            }


            if (isBluetoothExists) {
                viewModel.getBluetooth().observe(getViewLifecycleOwner(), new Observer<List<Network>>() {
                    @Override
                    public void onChanged(List<Network> bluetooth) {
                        String summary = bluetooth.size() > 0 ? String.valueOf(bluetooth.size()) : getContext().getString(R.string.enable_lock_bluetooth);
                        bluetoothPref.setSummary(summary);
                        bluetoothPref.setBluetoothValues(bluetooth);
                    }
                });
            }

            viewModel.getGeofences().observe(getViewLifecycleOwner(), new Observer<List<GeoFence>>() {
                @Override
                public void onChanged(List<GeoFence> geoFences) {
                    // Same pattern as times: a count or a prompt, plus the selectedGeoFences copy
                    // that the map screen opens with.
                    String summary = geoFences.size() > 0 ? String.valueOf(geoFences.size()) : getContext().getString(R.string.enable_lock_geo);
                    geoPref.setSummary(summary);
                    selectedGeoFences = new ArrayList<>(geoFences);
                }
            });

            // listeners
            if (!isOnlyBlock)
                protectionTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object blockedType) {
                    // Returning false here and in the listeners below stops the preference from
                    // storing the value itself; the view model is updated instead, and its
                    // observer updates the display.
                    viewModel.setNextBlockedType((Integer) blockedType);
                    return false;
                }
            });

            appsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The apps screen opens with the current tags; its result comes back through
                    // the activity's onApps.
                    goToFragment(AppsFragment.newInstance(selectedTags));
                    return false;
                }
            });

            wordsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    goToFragment(KeywordsFragment.newInstance(selectedTags));
                    return false;
                }
            });

            allAppsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object isAll) {
                    // The switch does not flip by itself because false is returned; the
                    // isAllNewApps observer sets its checked state from the view model.
                    viewModel.setIsAllNewApps((Boolean) isAll);
                    return false;
                }
            });

            appsCategoriesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Both category entries open the same screen with the shared
                    // selectedCategories; the flag is false here and true for the games entry.
                    goToFragment(CategoriesFragment.newInstance(selectedCategories, false));
                    return false;
                }
            });

            allGamesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object isAll) {
                    viewModel.setIsAllNewGames((Boolean) isAll);
                    return false;
                }
            });

            gamesCategoriesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                goToFragment(CategoriesFragment.newInstance(selectedCategories, true));
                    return false;
                }
            });

            daysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object days) {
                    // Choosing none or all seven days is stored as an empty list, the same "every
                    // day" form the observer and validateCondition expect; choosing two days
                    // stores those two values.
                    List<String> daysList = new ArrayList<>((HashSet<String>) days);
                    if (daysList.size() == 0 || daysList.size() == 7) viewModel.setDays(new ArrayList<>());
                    else viewModel.setDays(daysList);
                    return false;
                }
            });

            timePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The times screen opens with the current periods, and its result returns
                    // through the activity's onTimes.
                    goToFragment(TimesFragment.newInstance(selectedTimes));
                    return false;
                }
            });

            wifiPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object ids) {
                    // The preference reports the chosen network ids as a set, and the helper turns
                    // them into Network entries for the view model. Bluetooth addresses are handled
                    // the same way below.
                    viewModel.setWifi(ConditionsHelper.getSelectedWifiNetworks(getContext(), (HashSet<String>) ids));
                    return false;
                }
        });

            bluetoothPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object macs) {
                    // Bluetooth addresses are turned into Network entries by the helper, matching
                    // the Wi-Fi listener above.
                    viewModel.setBluetooth(ConditionsHelper.getSelectedBluetoothNetworks((HashSet<String>) macs));
                    return false;
                }
            });

            geoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The limit is checked against every geofence GeofenceManager holds, not only
                    // this condition's, and at the limit an alert is shown and the map is not
                    // opened.
                    if (geofenceManager.getGeofenceCount() >= GeofenceManager.GEOFENCES_LIMIT) {
                        Alerts.geofencesLimitAlert(getContext(), new Alerts.onClickInterface() {
                            @Override
                            public void onClick() { }
                        });
                        return false;
                    }

                    // Coarse and fine location are always requested; background location is added
                    // from Android 10 (Q), where it became a separate permission.
                    List<String> permissionsList = new ArrayList<>();
                    permissionsList.add((Manifest.permission.ACCESS_COARSE_LOCATION));
                    permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                    // When any permission is missing, an explanation alert is shown first, and
                    // only its confirm action starts the Dexter request; cancelling does nothing.
                    if (!Utils.IsPermissionsGranted(view.getContext(), permissionsList)) {

                        Alerts.geoPermissionsAlertBefore(getContext(), new Alerts.onClickInterface() {
                            @Override
                            public void onClick() {
                                Dexter.withContext(getContext())
                                        .withPermissions(permissionsList)
                                        .withListener(new MultiplePermissionsListener() {
                                            @Override
                                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                                // Continuing the token lets the system permission
                                                // dialog appear without a separate rationale screen.
                                                token.continuePermissionRequest();
                                            }
                                            @Override
                                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                                // The map opens only when every requested permission
                                                // is granted; a denial that is not permanent leaves
                                                // the screen as it was.
                                                if (report.areAllPermissionsGranted()) {
                                                    goToFragment(MapFragment.newInstance(selectedGeoFences));
                                                } else if (report.isAnyPermissionPermanentlyDenied()) {
                                                    // After a permanent denial the system dialog will
                                                    // not show again, so this alert offers the app's
                                                    // settings page, where the user can grant the
                                                    // permissions by hand.
                                                    Alerts.geoPermissionsAlert(getContext(), new Alerts.onClickInterface() {
                                                        @Override
                                                        public void onClick() {
                                                            try {
                                                                // The package URI makes the details settings screen
                                                                // open for this app; any failure to start it is only
                                                                // logged.
                                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                                                intent.setData(uri);
                                                                startActivity(intent);
                                                            } catch (Exception e) {
                                                                Log.i(Tag, e.toString());
                                                            }
                                                        }
                                                    }, new Alerts.onClickInterface() {
                                                        @Override
                                                        public void onClick() { }  } );
                                                }
                                            }
                                        }).check();
                            }

                        }, new Alerts.onClickInterface() {
                            @Override
                            public void onClick() { }  } );

                    } else {
                        // With every permission already granted, the map screen opens straight
                        // away with the current geofences.
                        goToFragment(MapFragment.newInstance(selectedGeoFences));
                    }

                    return false;
                }
            });
        }
    }

}
