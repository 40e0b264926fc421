/*
 * Hosts a tabbed screen with three pages: the app grid, new apps, and conditions. It reads the
 * toolbar colour, the title and three view model classes from the launching intent. It builds one
 * fragment per class and hands a copy of that list to the inner adapter, which feeds the
 * ViewPager2. TabLayoutMediator then labels each tab from the same list by position, so the list
 * order must match the adapter's copy. After the tabs are attached, a one-time spotlight
 * walkthrough runs over the tab views.
 */
package com.mw.applockerblocker.activities.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.managers.manageApps.AppsFragment;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.ConditionsFragment;
import com.mw.applockerblocker.activities.ui.managers.manageNewApps.NewAppsFragment;
import com.mw.applockerblocker.activities.ui.tutorial.ViewTutorial;
import com.mw.applockerblocker.activities.ui.tutorial.Walkthrough;

import java.util.ArrayList;
import java.util.List;

public class AppsActivity extends AppCompatActivity {
    /**
     * Log tag used by the catch blocks in this activity.
     */
    String Tag = "LockNBlock_AppsActivity";
    TabLayout tabLayout;
    /**
     * The page fragments in tab order, read again by position when tabs are labelled.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Labels a tab by the page fragment's runtime type. Any other type gets the fixed text
     * "Block".
     */
    private String getTabTitle(Fragment fragment) {
        if (fragment instanceof AppsFragment) {
            return getString(R.string.apps);
        } else if (fragment instanceof NewAppsFragment) {
            return getString(R.string.new_apps_tab);
        } else if (fragment instanceof ConditionsFragment) {
            return getString(R.string.conditions);
        }

        return "Block";
    }

    /**
     * The "apps" flag in the "TutorialPreferences" file is written before the walkthrough is
     * built, so a failure after that point still marks the walkthrough as seen and it will not be
     * retried.
     */
    private void tryStartTutorial() {
        try {
            SharedPreferences sp = getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE);

            boolean seen = sp.getBoolean("apps", false);

            if (seen)
                return;

            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("apps", true);
            spe.apply();

            ArrayList<ViewTutorial> viewTutorials = new ArrayList<>();
            // The first child of the TabLayout holds the tab views, and indices 0 to 2 pick the
            // three tabs. These views exist only after the mediator has attached, which is why
            // this runs at the end of onCreate. Any exception in this block, such as a failed
            // cast, is only logged.
            viewTutorials.add(new ViewTutorial(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0), getString(R.string.spotlight_main_tab_title), getString(R.string.spotlight_main_tab_description), 30));
            viewTutorials.add(new ViewTutorial(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1), getString(R.string.spotlight_new_apps_tab_title), getString(R.string.spotlight_new_apps_tab_description), 30));
            viewTutorials.add(new ViewTutorial(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2), getString(R.string.spotlight_conditions_tab_title), getString(R.string.spotlight_conditions_tab_description), 30));

            Walkthrough walkthrough = new Walkthrough(viewTutorials, this);

            walkthrough.start();
        } catch (Exception err) {
            Log.i(Tag, err.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Falls back to colorPrimary when the intent carries no "Color" extra.
        toolbar.setBackgroundColor(getIntent().getIntExtra("Color", getResources().getColor(R.color.colorPrimary)));
        setTitle(getIntent().getStringExtra("Title"));

        AppsFragmentStateAdapter adapter = new AppsFragmentStateAdapter(this);

        // If a cast or newInstance call throws, the error goes to Crashlytics and the log, and
        // addFragments is never reached. The adapter then stays empty and the pager shows no
        // pages, even if some fragments were already added to the list.
        try {
            // The extras carry Class objects, which are Serializable, and are cast raw to the type
            // each newInstance expects.
            fragments.add(AppsFragment.newInstance((Class) getIntent().getSerializableExtra("appsViewModel")));
            fragments.add(NewAppsFragment.newInstance((Class) getIntent().getSerializableExtra("newAppsViewModel")));
            fragments.add(ConditionsFragment.newInstance((Class) getIntent().getSerializableExtra("conditionsViewModel")));

            adapter.addFragments(fragments);
        } catch (Exception err) {
            FirebaseCrashlytics.getInstance().recordException(err);
            Log.i(Tag, err.toString());
        }

        // The adapter must be set before the mediator attaches, because attach throws when the
        // pager has no adapter.
        viewPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // The position indexes this activity's list, which holds the same order as the
                // adapter's copy.
                tab.setText(getTabTitle(fragments.get(position)));
            }
        }).attach();

        tryStartTutorial();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like a back press before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Serves the prebuilt fragments. createFragment returns the stored instance for a position
     * instead of a new one.
     */
    public class AppsFragmentStateAdapter extends FragmentStateAdapter {
        private List<Fragment> arrayList = new ArrayList<>();

        AppsFragmentStateAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public void addFragments(List<Fragment> fragmentList) {
            // Each call replaces the whole contents with a copy, so later changes to the caller's
            // list do not change the page count.
            arrayList = new ArrayList<>(fragmentList);
        }

        @Override
        public Fragment createFragment(int position) {
            return arrayList.get(position);
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }

}
