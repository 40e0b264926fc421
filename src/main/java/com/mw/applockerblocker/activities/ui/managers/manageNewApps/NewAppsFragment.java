/*
 * A preferences screen for new apps with an "all apps" and an "all games" block control, two
 * entries that open the per-category lists, and a toolbar switch for the view model's working
 * flag. The view model class arrives in the arguments, and an instance scoped to this fragment is
 * created in onCreatePreferences. The view-created and menu callbacks use it afterwards. User
 * changes go to view model setters, and the screen updates only from the view model's observed
 * status values. A category entry is enabled only while its group's status is FREE.
 */
package com.mw.applockerblocker.activities.ui.managers.manageNewApps;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.managers.components.BlockPreference;
import com.mw.applockerblocker.viewModel.classes.AbstractNewAppsViewModel;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

public class NewAppsFragment extends PreferenceFragmentCompat {
    /**
     * Stays null if the fragment has no arguments. A recreated CategoriesFragment also reads this
     * field to find the view model again.
     */
    AbstractNewAppsViewModel viewModel;
    /**
     * The replacement goes on the back stack, so pressing back returns to this screen. The view
     * model is passed straight to the new fragment.
     */
    private void goToCategoriesFragment(boolean isGames) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new CategoriesFragment(isGames, viewModel), "findThisFragment")
                .addToBackStack(null)
                .commit();
    }

    public static NewAppsFragment newInstance(Class<AbstractNewAppsViewModel> viewModelClass){
        NewAppsFragment fragment = new NewAppsFragment();
        Bundle bundle = new Bundle();

        // Stores the Class object, which is Serializable. The view model is built from it later,
        // not here.
        bundle.putSerializable("viewModel", viewModelClass);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.switcher_menu, menu);
        MenuItem item = menu.findItem(R.id.switcher);
        // The menu item's action view is replaced with the layout that holds the switch.
        item.setActionView(R.layout.tab_working_switch);
        final SwitchMaterial switcher = item.getActionView().findViewById(R.id.tab_switch);

        // This observes on the view's lifecycle; the previous menu's observer is dropped first.
        viewModel.getIsWorking().removeObservers(getViewLifecycleOwner());
        viewModel.getIsWorking().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                // setChecked would fire the change listener and push the same value back to the
                // view model. This guard skips that echo when the switch already matches.
                if (switcher.isChecked() != isWorking)
                    switcher.setChecked(isWorking);
            }
        });

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is sent to the view model. When the flag is emitted back with the
                // same value, the guard above ends the loop.
                viewModel.setIsWorking(isChecked);
            }
        });
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.new_apps_preferences, rootKey);
        if (getArguments() != null) {
            // ViewModelProvider(this) ties the instance to this fragment. The Serializable
            // argument is cast unchecked to the view model class.
            viewModel = new ViewModelProvider(this).get((Class<AbstractNewAppsViewModel>) getArguments().getSerializable(("viewModel")));
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These keys must match those in new_apps_preferences, or findPreference returns null and
        // the calls below fail.
        final BlockPreference appsPref =  (BlockPreference) findPreference("all_apps_pref");
        final BlockPreference gamesPref =  (BlockPreference) findPreference("all_games_pref");
        final Preference categoriesAppsPref = findPreference("apps_cat_pref");
        final Preference categoriesGamesPref = findPreference("games_cat_pref");
        categoriesAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                goToCategoriesFragment(false);
                // Returning false leaves the click unmarked as handled.
                return false;
            }
        });

        categoriesGamesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                goToCategoriesFragment(true);
                return false;
            }
        });

        // The entry starts enabled; the status observer below then sets it from the current
        // all-apps status.
        categoriesAppsPref.setEnabled(true);

        // The observer is registered only once appsPref reports it has loaded. It uses the
        // activity as owner, so it lives as long as the activity, not this fragment's view.
        appsPref.setOnLoadListener(new BlockPreference.OnLoadLisntener() { //observe on activity
            @Override
            public void onLoad() {
                viewModel.getAllAppsStatus().observe(getActivity(), new Observer<Integer>() {
                    @Override
                    public void onChanged(final Integer blockType) {
                        appsPref.setBlockType(blockType);
                        // The enable change is posted to run later on the main thread. For
                        // example, FREE enables the categories entry, while BLOCKED or PROTECTED
                        // disables it.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                categoriesAppsPref.setEnabled(blockType == BlockedType.FREE);
                            }
                        });
                    }
                });
            }
        });

        gamesPref.setOnLoadListener(new BlockPreference.OnLoadLisntener() {
            @Override
            public void onLoad() {
                viewModel.getAllGamesStatus().observe(getActivity(), new Observer<Integer>() {
                    @Override
                    public void onChanged(final Integer blockType) {
                        gamesPref.setBlockType(blockType);
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                categoriesGamesPref.setEnabled(blockType == BlockedType.FREE);
                            }
                        });
                    }
                });
            }
        });

        appsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the chosen blocked type as an Integer. Returning false stops the
                // preference from storing it, and the display follows only the observed status.
                viewModel.setAllAppsStatus((Integer)newValue);

                return false;
            }
        });
        gamesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same flow as for all apps, using the games status setter.
                viewModel.setAllGamesStatus((Integer)newValue);
                return false;
            }
        });
    }
}
