/*
 * Shows the app grid for a view model class passed in the fragment arguments. onCreate resolves
 * the view model, then the options menu and the view both wire themselves to it: search text sets
 * its query, the action-bar switch mirrors its working flag in both directions, and three menu
 * items set every app's status at once. When no arguments were given the view model stays null,
 * and both the menu wiring and the grid are skipped.
 */
package com.mw.applockerblocker.activities.ui.managers.manageApps;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mw.applockerblocker.R;
import com.mw.applockerblocker.viewModel.classes.AbstractAppsViewModel;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

public class AppsFragment extends Fragment {
    final String Tag = "LockNBlock_AppsActivity";

    ManageAppsAdapter mAdapter;
    RecyclerView recyclerView;
    AbstractAppsViewModel viewModel;

    /**
     * The class is stored in the arguments so a recreated fragment can resolve the same view model
     * type again.
     */
    public static AppsFragment newInstance(Class<AbstractAppsViewModel> viewModelClass) {
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();
        args.putSerializable("viewModel", viewModelClass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Scoping the provider to this fragment keeps the same view model instance across
            // configuration changes of this fragment.
            viewModel = new ViewModelProvider(this).get((Class<AbstractAppsViewModel>) getArguments().getSerializable("viewModel"));
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_apps, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // A width of Integer.MAX_VALUE lets the search field expand across the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // With no view model, only the search setup above applies. The switch and the bulk items
        // stay inflated but do nothing, and super is not called.
        if (viewModel == null) {
            return;
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submitting and typing set the same query. Returning false leaves the
                // default handling in place.
                viewModel.setQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.setQuery(newText);
                return false;
            }

        });

        // Swaps the menu item's action view for the switch layout, then takes the switch out of
        // that layout.
        final SwitchMaterial switcher = menu.findItem(R.id.switcher).setActionView(R.layout.tab_working_switch).getActionView().findViewById(R.id.tab_switch);
        // The observer is tied to the view's lifecycle, and the previous menu's one is dropped. When
        // the value differs, setChecked also fires the listener below, which writes the same value
        // back.
        viewModel.getIsWorking().removeObservers(getViewLifecycleOwner());
        // getViewLifecycleOwner requires the fragment's view to exist when the menu is built.
        viewModel.getIsWorking().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if (switcher.isChecked() != isWorking)
                    switcher.setChecked(isWorking);
            }
        });

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.setIsWorking(isChecked);
            }
        });

        MenuItem unblockAllItem = menu.findItem(R.id.unblock_all);
        MenuItem blockAllItem = menu.findItem(R.id.block_all);
        MenuItem protectAllItem = menu.findItem(R.id.protect_all);

        // The protect-all item is hidden for view models that only block.
        if (viewModel.isOnlyBlock()) protectAllItem.setVisible(false);

        // Status values: 0 = free, 1 = blocked, 2 = protected
        unblockAllItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each bulk item returns false so that the menu's default handling still runs.
                viewModel.setAllAppsStatus(BlockedType.FREE);

                return false;
            }
        });

        blockAllItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                viewModel.setAllAppsStatus(BlockedType.BLOCKED);

                return false;
            }
        });

        protectAllItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                viewModel.setAllAppsStatus(BlockedType.PROTECTED);

                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    /**
     * @param view             The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (viewModel != null) {
            // The adapter observes the app list with the view's lifecycle, so the observation ends
            // when the view is destroyed.
            mAdapter = new ManageAppsAdapter(view.getContext(), getViewLifecycleOwner(), viewModel);

            recyclerView = view.findViewById(R.id.apps_list);
            recyclerView.setHasFixedSize(true);
            // Stable ids must be set before setAdapter, because changing them once the adapter has
            // observers throws.
            mAdapter.setHasStableIds(true);
            // A grid with three columns.
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
            recyclerView.setAdapter(mAdapter);
        }
    }
}
